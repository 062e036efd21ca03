/*
 * Supplies the Kubernetes floating toolbar for main editors: a fixed action group plus, per
 * editor, the wiring that decides when the toolbar shows. Registration feeds a one-slot request
 * flow from an initial emit, the end of dumb mode, document edits and renames of the file. A
 * single collector turns each request into a backend check and writes the result to a boolean
 * state flow. That state is combined with the visibility setting on the EDT to show or hide the
 * component, while a mouse-motion listener shows it on movement. Coroutines live in a child scope
 * cancelled with the parent disposable, which also owns the listeners.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.ide.rpc.rpcId
import com.intellij.ide.vfs.rpcId
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarVisibility
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.impl.editorId
import com.intellij.openapi.editor.toolbar.floating.FloatingToolbarComponent
import com.intellij.openapi.editor.toolbar.floating.FloatingToolbarProvider
import com.intellij.openapi.editor.toolbar.floating.isInsideMainEditor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.observable.util.whenDisposed
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.project.projectIdOrNull
import com.intellij.platform.util.coroutines.childScope
import com.intellij.ui.ComponentTreeWatcher
import com.intellij.ui.PopupHandler
import com.intellij.util.ArrayUtil

import java.awt.Component

import javax.swing.JComponent

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Floating toolbar for Kubernetes files that asks the backend whether the current
 * project and file are applicable, shows the toolbar when they are and hides it otherwise.
 *
 * Applicability is rechecked on document changes, file renames and when indexing finishes,
 * throttled by a debounce delay between backend requests.
 */
class KubernetesFloatingToolbarProvider : FloatingToolbarProvider {

  /**
   * Built lazily on first access from actions looked up by id; the listed order is the group
   * order, with the separator splitting the context and namespace switchers from the file actions.
   */
  override val actionGroup: ActionGroup by lazy {
    val actionManager = ActionManager.getInstance()
    DefaultActionGroup(
      actionManager.getAction("Kubernetes.Floating.Toolbar.AddContexts"),
      actionManager.getAction("Kubernetes.ContextSwitcherAction"),
      actionManager.getAction("Kubernetes.NamespaceSwitcherAction"),
      Separator.getInstance(),
      actionManager.getAction("Kubernetes.Floating.Toolbar.Apply"),
      actionManager.getAction("Kubernetes.Floating.Toolbar.Delete"),
      actionManager.getAction("Kubernetes.Floating.Toolbar.ReloadContent"),
      actionManager.getAction("Kubernetes.Floating.Toolbar.CompareWithCluster"),
    )
  }

  /**
   * Fixed at false for the provider; the per-component autoHideable flag is switched later in
   * register according to the visibility setting.
   */
  override val autoHideable: Boolean get() = false

  /**
   * Both checks must pass: the context must be inside the main editor, and its editor must be of
   * the main kind; an editor of another kind, or none, gives false.
   */
  override fun isApplicable(dataContext: DataContext): Boolean {
    if (!dataContext.isInsideMainEditor()) return false
    val editor = dataContext.getData(CommonDataKeys.EDITOR)
    return editor?.editorKind == EditorKind.MAIN_EDITOR
  }

  /**
   * Returns silently when the project, its id, the editor or the document's file is missing, so
   * nothing is wired and no backend check runs for that editor.
   */
  override fun register(dataContext: DataContext, component: FloatingToolbarComponent, parentDisposable: Disposable) {
    val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return
    val projectId = project.projectIdOrNull() ?: return
    val editor = dataContext.getData(CommonDataKeys.EDITOR) ?: return
    val editorId = editor.editorId()
    val document = editor.document
    val documentId = document.rpcId()
    val virtualFile = FileDocumentManager.getInstance().getFile(document) ?: return
    val virtualFileId = virtualFile.rpcId()
    val settings = KubernetesFloatingToolbarSettingsFrontend.getInstance()

    // A child of the project service scope, so it also ends with that scope; the next line ends it
    // when the editor's disposable goes away.
    val coroutineScope = KubernetesFloatingToolbarProjectService.getInstance(project).coroutineScope.childScope("k8s floating toolbar register")
    parentDisposable.whenDisposed { coroutineScope.cancel("parentDisposable is disposed") }

    // pause after each backend check, so bursts of requests lead to only a few checks
    val applicabilityCheckDebounceTime = 1.seconds

    // Capacity one with DROP_OLDEST means tryEmit never fails and requests coalesce: if five edits
    // arrive while the collector is pausing, only one request remains, so just one more check runs
    // after the pause.
    val requestForApplicabilityCheck = MutableSharedFlow<Unit>(1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    // Starts false, so the toolbar stays hidden until the first backend answer arrives.
    val isApplicable = MutableStateFlow(false)
    coroutineScope.launch(CoroutineName("applicability checking via backend")) {
      requestForApplicabilityCheck.collect(
        ApplicabilityCollector(projectId, editorId, documentId, virtualFileId, isApplicable, applicabilityCheckDebounceTime)
      )
    }

    // manually emit one item to start activity once
    requestForApplicabilityCheck.tryEmit(Unit)

    // recheck applicability whenever dumb mode ends
    coroutineScope.launch(CoroutineName("request applicability recheck on existing dump mode")) {
      // Each observed state that is not dumb triggers a request; repeated triggers are merged by
      // the one-slot buffer.
      DumbService.getInstance(project).state.collect {
        if (!it.isDumb) {
          LOG.debug { "request applicability recheck on existing dump mode. file=${virtualFile.name})" }
          requestForApplicabilityCheck.tryEmit(Unit)
        }
      }
    }

    // Runs on the EDT because it changes the Swing component; combine re-emits whenever either the
    // backend answer or the visibility setting changes.
    coroutineScope.launch(Dispatchers.EDT + CoroutineName("update visibility of toolbar depending on state")) {
      combine(isApplicable, settings.visibilityFlow) { applicable, visibility ->
        applicable to visibility
      }.collect { (applicable, visibility) ->
        LOG.debug { "new state (isApplicable=$applicable visibility=$visibility) for file ${virtualFile.name}" }

        // An inapplicable file hides the toolbar whatever the visibility setting is.
        if (!applicable) {
          component.scheduleHide()
          return@collect
        }

        when (visibility) {
          KubernetesFloatingToolbarVisibility.ALWAYS -> {
            component.autoHideable = false
            component.scheduleShow()
          }
          // Only makes the component hideable; showing is left to the mouse-motion listener below.
          KubernetesFloatingToolbarVisibility.ON_MOUSE_MOVEMENT -> {
            component.autoHideable = true
          }
          KubernetesFloatingToolbarVisibility.NEVER -> {
            component.autoHideable = false
            component.scheduleHide()
          }
        }
      }
    }

    // show the toolbar on mouse movement when it is applicable and not switched off
    editor.addEditorMouseMotionListener(object : EditorMouseMotionListener {
      override fun mouseMoved(e: EditorMouseEvent) {
        // ALWAYS is included too, so movement reshows the toolbar in both modes; with NEVER or an
        // inapplicable file the listener does nothing.
        if (isApplicable.value && (settings.visibilityFlow.value == KubernetesFloatingToolbarVisibility.ON_MOUSE_MOVEMENT ||
            settings.visibilityFlow.value == KubernetesFloatingToolbarVisibility.ALWAYS)) {
          component.scheduleShow()
        }
      }
    }, parentDisposable)

    // for listening of document changes
    document.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        // Every edit requests a check; the one-slot buffer and the collector's pause keep bursts
        // of typing down to a few backend calls.
        requestForApplicabilityCheck.tryEmit(Unit)
      }
    }, parentDisposable)

    // for listening of renames
    VirtualFileManager.getInstance().addAsyncFileListener(FileNameChangeListener(virtualFile) {
      // Invoked by FileNameChangeListener for this file; the request goes through the same
      // coalescing flow.
      requestForApplicabilityCheck.tryEmit(Unit)
    }, parentDisposable)

    // The popup menu needs a Swing component, so other component types get the toolbar without the
    // visibility menu.
    if (component !is JComponent) return

    // context menu for choosing the toolbar visibility, attached to every child component without its own popup handler
    val group = DefaultActionGroup(
      ToggleShowButtonAction(KubernetesFloatingToolbarVisibility.ALWAYS),
      ToggleShowButtonAction(KubernetesFloatingToolbarVisibility.ON_MOUSE_MOVEMENT),
      ToggleShowButtonAction(KubernetesFloatingToolbarVisibility.NEVER),
    )
    // The returned listener opens the visibility menu and is reused below for child components.
    val mouseListener = PopupHandler.installPopupMenu(component, group, "KubernetesEditorFloatingToolbar", MyPopupMenuListener())
    val watcher = object : ComponentTreeWatcher(ArrayUtil.EMPTY_CLASS_ARRAY) {
      override fun processComponent(comp: Component) {
        // Components that already carry a PopupHandler keep their own menu and are not given this
        // one.
        if (comp.mouseListeners.any { l -> l is PopupHandler }) return
        comp.addMouseListener(mouseListener)
      }

      override fun unprocessComponent(component: Component) {
      }
    }
    // Applies processComponent across the toolbar's component tree.
    watcher.register(component)
  }
}

/**
 * File-level logger for the debug messages about state changes and dumb-mode rechecks.
 */
private val LOG = logger<KubernetesFloatingToolbarProvider>()
