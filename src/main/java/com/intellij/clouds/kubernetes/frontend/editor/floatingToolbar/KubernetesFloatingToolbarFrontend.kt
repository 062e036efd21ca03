/*
 * Supplies the frontend parts around the Kubernetes floating toolbar's visibility setting.
 * ToggleShowButtonAction reads and writes the visibility held by the single application-level
 * settings service, so every toggle and every reader of visibilityFlow shares one value.
 * FileNameChangeListener turns a VFS rename of one watched file into a callback.
 * MyPopupMenuListener re-shows the toolbar that owns a popup's invoker. The project service only
 * carries a coroutine scope for per-project work.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarVisibility
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.toolbar.floating.FloatingToolbarComponent
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.*
import com.intellij.openapi.vfs.newvfs.events.*

import javax.swing.JPopupMenu
import javax.swing.event.*

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

internal class KubernetesFloatingToolbarSettingsFrontend {
  /**
   * Starts at ALWAYS; because this is a StateFlow, writing the value it already holds emits
   * nothing to collectors.
   */
  val visibilityFlow = MutableStateFlow(KubernetesFloatingToolbarVisibility.ALWAYS)

  companion object {
    fun getInstance() = service<KubernetesFloatingToolbarSettingsFrontend>()
  }
}

internal class KubernetesFloatingToolbarProjectService(val coroutineScope: CoroutineScope) {
  companion object {
    fun getInstance(project: Project) = project.service<KubernetesFloatingToolbarProjectService>()
  }
}

internal class FileNameChangeListener(private val file: VirtualFile, private val onRename: () -> Unit) : AsyncFileListener {
  override fun prepareChange(events: List<VFileEvent>): AsyncFileListener.ChangeApplier? {
    // Returns null, so no applier runs, unless some event in the batch is a name change of exactly
    // this file; a content change of it or a rename of another file is ignored.
    if (events.none { it is VFilePropertyChangeEvent && it.propertyName == VirtualFile.PROP_NAME && it.file == file }) return null
    return object : AsyncFileListener.ChangeApplier {
      /**
       * Runs after the change has been applied, so onRename already sees the new name.
       */
      override fun afterVfsChange() = onRename()
    }
  }
}

internal class ToggleShowButtonAction(private val visibility: KubernetesFloatingToolbarVisibility) : ToggleAction(visibility.text) {
  private val settings = KubernetesFloatingToolbarSettingsFrontend.getInstance()

  override fun isSelected(e: AnActionEvent) = settings.visibilityFlow.value == visibility

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    // Unchecking is ignored, so clicking the selected item leaves the setting as it is and one
    // mode always stays chosen; checking another mode writes it, and the old one then reports
    // unselected.
    if (state) settings.visibilityFlow.value = visibility
  }
}

/** Keeps the toolbar that invoked the menu shown while it is open. */
internal class MyPopupMenuListener : PopupMenuListener {
  override fun popupMenuWillBecomeVisible(e: PopupMenuEvent) {
    // Walks from the invoker up through its parent containers to the nearest
    // FloatingToolbarComponent; with no invoker or no such ancestor, nothing is shown.
    generateSequence((e.source as JPopupMenu).invoker) { it.parent }.filterIsInstance<FloatingToolbarComponent>().firstOrNull()?.scheduleShow()
  }

  override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent) {}

  override fun popupMenuCanceled(e: PopupMenuEvent) {}
}
