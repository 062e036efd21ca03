/*
 * Drives KubernetesFloatingToolbarProvider through the stub editor, toolbar and VFS. It pins down
 * which editors qualify and the order of the actions. It checks how the toolbar follows the
 * visibility setting, mouse movement, edits and renames, how rechecks are throttled and then
 * stopped by disposal, and what the context menu does. Each Opened counts reads of its document
 * text as a measure of applicability checks. The visibility flow is application-wide, so close
 * resets it and disposes the editor parent after every test.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarVisibility.*
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.editor.*
import com.intellij.openapi.editor.toolbar.floating.*
import com.intellij.openapi.project.*
import com.intellij.openapi.project.DumbService.DumbState
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import java.awt.event.MouseEvent
import javax.swing.*
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.*

private const val POD = "apiVersion: v1\nkind: Pod\n"

class KubernetesFloatingToolbarProviderTest {
  private val provider = KubernetesFloatingToolbarProvider()
  private val visibility = KubernetesFloatingToolbarSettingsFrontend.getInstance().visibilityFlow
  private val project = Project()
  /**
   * Passed to each toolbar as its parent disposable.
   */
  private val editorDisposable = Disposable {}

  private inner class Opened(name: String) {
    @Volatile var checks = 0
    /**
     * Counts every read of the text, which isToolbarApplicable does once per call.
     */
    val document = object : Document(POD, VirtualFile(name)) {
      override var text
        get() = super.text.also { checks++ }
        set(value) { super.text = value }
    }
    val editor = Editor(document, EditorKind.MAIN_EDITOR)
    /**
     * The stub toolbar starts hidden and asks the provider, while it is being built, whether to
     * register.
     */
    val toolbar = EditorFloatingToolbar(provider, context(editor), editorDisposable)
  }

  private fun context(editor: Editor, insideMainEditor: Boolean = true) =
    DataContext(mapOf(CommonDataKeys.PROJECT to project, CommonDataKeys.EDITOR to editor, INSIDE_MAIN_EDITOR to insideMainEditor))

  /**
   * Polls up to 100 times with 50 ms sleeps, about 5 s in all, and fails if the condition never
   * held.
   */
  private fun waitUntil(condition: () -> Boolean) = assertTrue((1..100).any { condition().also { if (!it) Thread.sleep(50) } })

  @AfterEach
  fun close() {
    Disposer.dispose(editorDisposable)
    visibility.value = ALWAYS
  }

  @Test
  fun `only main editors get the toolbar, with the kubernetes actions in order`() {
    // This document has no file, yet isApplicable is still expected to accept the main editor.
    val editor = Editor(Document(POD), EditorKind.MAIN_EDITOR)
    assertTrue(provider.isApplicable(context(editor)))
    assertFalse(provider.isApplicable(context(Editor(Document(POD), EditorKind.DIFF))))
    assertFalse(provider.isApplicable(context(editor, false)))
    val actions = listOf("Floating.Toolbar.AddContexts", "ContextSwitcherAction", "NamespaceSwitcherAction", "Floating.Toolbar.Apply",
      "Floating.Toolbar.Delete", "Floating.Toolbar.ReloadContent", "Floating.Toolbar.CompareWithCluster")
      .map { id -> object : AnAction() {}.also { ActionManager.registerAction("Kubernetes.$id", it) } }
    // The seven registered actions must come back in order, with one Separator after the first
    // three, eight children in all.
    assertEquals(actions.take(3) + Separator + actions.drop(3), provider.actionGroup.getChildren(null).toList())
  }

  @Test
  fun `the toolbar follows the visibility setting, mouse movement and renames`() {
    visibility.value = ON_MOUSE_MOVEMENT
    val pod = Opened("pod.yml")
    // In ON_MOUSE_MOVEMENT the toolbar becomes auto-hideable but stays hidden until the mouse
    // moves.
    waitUntil { pod.toolbar.autoHideable }
    assertFalse(pod.toolbar.isVisible)
    pod.editor.mouseMoved()
    assertTrue(pod.toolbar.isVisible)
    visibility.value = NEVER
    // NEVER must hide the toolbar and clear autoHideable, so the next mouse move shows nothing.
    waitUntil { !pod.toolbar.isVisible && !pod.toolbar.autoHideable }
    pod.editor.mouseMoved()
    assertFalse(pod.toolbar.isVisible)
    visibility.value = ALWAYS
    waitUntil { pod.toolbar.isVisible }
    // Without a kind line, the file no longer qualifies.
    pod.document.text = "apiVersion: v1"
    waitUntil { !pod.toolbar.isVisible }
    pod.document.text = POD
    waitUntil { pod.toolbar.isVisible }
    // Renaming to a name that is not YAML must hide the toolbar through the VFS listener.
    pod.document.file!!.rename("pod.txt")
    waitUntil { !pod.toolbar.isVisible }
  }

  @Test
  fun `the end of indexing and edits recheck at most once a second, until disposal`() {
    val dumbState = DumbService.getInstance(project).state
    dumbState.value = DumbState(true)
    val pod = Opened("pod.yaml")
    // While the project is dumb, any check returns before reading the text, so opening adds no
    // reads.
    Thread.sleep(2100)
    dumbState.value = DumbState(false)
    waitUntil { pod.toolbar.isVisible }
    // Lets the one-second window pass, so the next edit is checked on its own.
    Thread.sleep(1500)
    pod.document.text = "kind: Pod"
    waitUntil { !pod.toolbar.isVisible }
    // Nine edits about 20 ms apart fall in one window and must cause just one more check.
    repeat(9) {
      pod.document.text = POD
      Thread.sleep(20)
    }
    Thread.sleep(1500)
    // Three reads: one when indexing ends, one for the first edit, and one for the burst of nine
    // edits.
    assertEquals(3, pod.checks)
    Disposer.dispose(editorDisposable)
    // DumbState compares by identity, so this new instance is emitted; after disposal, neither it,
    // the hide nor the mouse move may trigger a check or a show.
    dumbState.value = DumbState(false)
    pod.toolbar.scheduleHide()
    pod.editor.mouseMoved()
    Thread.sleep(1500)
    assertEquals(3, pod.checks)
    assertFalse(pod.toolbar.isVisible)
  }

  @Test
  fun `the context menu sets the visibility of every toolbar`() {
    val pod = Opened("pod.yaml")
    val other = Opened("other.yaml")
    waitUntil { pod.toolbar.isVisible && other.toolbar.isVisible }
    // The added child must get a popup handler, and mouseListeners.single() expects it to be the
    // only listener.
    val child = JPanel().also(pod.toolbar::add)
    // Hiding first lets the next assertion prove that opening the menu re-shows the toolbar.
    pod.toolbar.scheduleHide()
    // The last constructor argument marks the press as a popup trigger.
    child.mouseListeners.single().mousePressed(MouseEvent(child, 0, 0, 0, 0, 0, 1, true))
    assertTrue(pod.toolbar.isVisible)
    val items = (MenuSelectionManager.defaultManager().selectedPath[0] as JPopupMenu).components.map { it as JCheckBoxMenuItem }
    // The items follow the enum order, and only ALWAYS is checked.
    assertEquals(listOf(true, false, false), items.map { it.isSelected })
    items[2].doClick()
    // The setting is shared, so choosing NEVER hides both toolbars.
    waitUntil { !pod.toolbar.isVisible && !other.toolbar.isVisible }
  }
}
