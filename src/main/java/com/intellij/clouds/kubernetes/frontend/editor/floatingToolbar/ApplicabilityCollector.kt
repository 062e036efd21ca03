/*
 * Runs one backend applicability check for each request it receives and stores the answer in the
 * shared state flow. It then suspends for the debounce time, so the collector takes no further
 * request until that pause ends.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.ide.rpc.DocumentId
import com.intellij.ide.vfs.VirtualFileId
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarRemoteApi
import com.intellij.openapi.editor.impl.EditorId
import com.intellij.platform.project.ProjectId

import kotlin.time.Duration

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

internal class ApplicabilityCollector(
  private val projectId: ProjectId,
  private val editorId: EditorId,
  private val documentId: DocumentId,
  private val virtualFileId: VirtualFileId,
  private val isApplicable: MutableStateFlow<Boolean>,
  private val applicabilityCheckDebounceTime: Duration,
) : FlowCollector<Unit> {
  override suspend fun emit(value: Unit) {
    val api = KubernetesFloatingToolbarRemoteApi.getInstance()
    // The remote call's answer replaces the previous value, so readers of the state flow see only
    // the most recent completed check.
    api.isToolbarApplicable(projectId, editorId, documentId, virtualFileId).let {
      isApplicable.value = it
    }
    // the next request is handled only after this delay
    delay(applicabilityCheckDebounceTime)
  }
}
