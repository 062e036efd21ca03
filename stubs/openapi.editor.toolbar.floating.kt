// IDE platform stand-in.
package com.intellij.openapi.editor.toolbar.floating

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.*
import javax.swing.JPanel

interface FloatingToolbarProvider {
  val actionGroup: ActionGroup
  val autoHideable: Boolean

  fun isApplicable(dataContext: DataContext): Boolean

  fun register(dataContext: DataContext, component: FloatingToolbarComponent, parentDisposable: Disposable)
}

interface FloatingToolbarComponent {
  var autoHideable: Boolean

  fun scheduleShow()

  fun scheduleHide()
}

val INSIDE_MAIN_EDITOR = DataKey<Boolean>()

fun DataContext.isInsideMainEditor() = getData(INSIDE_MAIN_EDITOR) == true

class EditorFloatingToolbar(provider: FloatingToolbarProvider, dataContext: DataContext, parentDisposable: Disposable) : JPanel(), FloatingToolbarComponent {
  override var autoHideable = false

  init {
    isVisible = false
    if (provider.isApplicable(dataContext)) provider.register(dataContext, this, parentDisposable)
  }

  /**
   * Shows at once, without the delay and fade the platform's toolbar schedules.
   */
  override fun scheduleShow() = setVisible(true)

  override fun scheduleHide() = setVisible(false)
}
