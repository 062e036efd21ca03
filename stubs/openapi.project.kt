// IDE platform stand-in.
package com.intellij.openapi.project

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.MutableStateFlow

class Project : Disposable {
  val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  override fun dispose() = coroutineScope.cancel()
}

class DumbService {
  class DumbState(val isDumb: Boolean)

  /**
   * Starts non-dumb; unlike the platform, never enters dumb mode during indexing.
   */
  val state = MutableStateFlow(DumbState(false))

  companion object {
    fun getInstance(project: Project) = project.service<DumbService>()
  }
}
