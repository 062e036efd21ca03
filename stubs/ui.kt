// IDE platform stand-in.
package com.intellij.ui

import com.intellij.openapi.actionSystem.*
import java.awt.*
import java.awt.event.*
import javax.swing.*
import javax.swing.event.PopupMenuListener

abstract class ComponentTreeWatcher(controlsToIgnore: Array<Class<*>>) {
  private val containerListener = object : ContainerAdapter() {
    // Only additions are watched and controlsToIgnore is unused; the platform also unregisters
    // removed components and skips ignored classes.
    override fun componentAdded(e: ContainerEvent) = register(e.child)
  }

  protected abstract fun processComponent(comp: Component)

  protected abstract fun unprocessComponent(component: Component)

  fun register(component: Component) {
    processComponent(component)
    if (component !is Container) return
    component.addContainerListener(containerListener)
    component.components.forEach(::register)
  }
}

class PopupHandler(private val group: ActionGroup, private val menuListener: PopupMenuListener?) : MouseAdapter() {
  override fun mousePressed(e: MouseEvent) {
    if (!e.isPopupTrigger) return
    val event = AnActionEvent()
    val menu = JPopupMenu()
    for (action in group.getChildren(event).filterIsInstance<ToggleAction>()) {
      menu.add(JCheckBoxMenuItem(action.templateText, action.isSelected(event))).addActionListener { action.actionPerformed(event) }
    }
    menu.addPopupMenuListener(menuListener)
    menu.invoker = e.component
    menu.isVisible = true
  }

  companion object {
    fun installPopupMenu(component: JComponent, group: ActionGroup, place: String, menuListener: PopupMenuListener?) =
      PopupHandler(group, menuListener).also(component::addMouseListener)
  }
}
