// IDE platform stand-in.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

abstract class AnAction(val templateText: String? = null) {
  open fun actionPerformed(e: AnActionEvent) {}
}

class AnActionEvent

abstract class ActionGroup {
  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>
}

class DefaultActionGroup(vararg actions: AnAction?) : ActionGroup() {
  private val children = actions.filterNotNull().toTypedArray()

  override fun getChildren(e: AnActionEvent?) = children
}

object Separator : AnAction() {
  fun getInstance() = this
}

abstract class ToggleAction(text: String) : AnAction(text) {
  abstract fun isSelected(e: AnActionEvent): Boolean

  abstract fun setSelected(e: AnActionEvent, state: Boolean)

  override fun actionPerformed(e: AnActionEvent) = setSelected(e, !isSelected(e))
}

object ActionManager {
  private val actions = HashMap<String, AnAction>()

  fun getInstance() = this

  /**
   * Silently overwrites an existing id; the platform reports a duplicate id as an error.
   */
  fun registerAction(actionId: String, action: AnAction) = actions.put(actionId, action)

  fun getAction(actionId: String) = actions[actionId]
}

class DataKey<T>

class DataContext(private val data: Map<DataKey<*>, Any>) {
  @Suppress("UNCHECKED_CAST")
  fun <T> getData(key: DataKey<T>) = data[key] as T?
}

object CommonDataKeys {
  val PROJECT = DataKey<Project>()
  val EDITOR = DataKey<Editor>()
}
