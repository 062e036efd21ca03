/*
 * Decides whether the Kubernetes floating toolbar fits an editor, and defines the visibility modes
 * a user can pick. Callers pass ids, and the implementation resolves them. It answers false as
 * soon as one of them is missing, the project is indexing, the file name is not YAML, or the text
 * lacks apiVersion and kind lines.
 */
package com.intellij.kubernetes.editor.floatingToolbar

import com.intellij.ide.rpc.DocumentId
import com.intellij.ide.vfs.VirtualFileId
import com.intellij.openapi.editor.impl.EditorId
import com.intellij.openapi.project.DumbService
import com.intellij.platform.project.ProjectId

/**
 * text is the label ToggleShowButtonAction gives each mode.
 */
enum class KubernetesFloatingToolbarVisibility(val text: String) {
  ALWAYS("Always Show"),
  ON_MOUSE_MOVEMENT("Show on Mouse Movement"),
  NEVER("Never Show"),
}

interface KubernetesFloatingToolbarRemoteApi {
  suspend fun isToolbarApplicable(projectId: ProjectId, editorId: EditorId, documentId: DocumentId, virtualFileId: VirtualFileId): Boolean

  companion object {
    fun getInstance(): KubernetesFloatingToolbarRemoteApi = KubernetesFloatingToolbarRemoteApiImpl
  }
}

internal object KubernetesFloatingToolbarRemoteApiImpl : KubernetesFloatingToolbarRemoteApi {
  override suspend fun isToolbarApplicable(projectId: ProjectId, editorId: EditorId, documentId: DocumentId, virtualFileId: VirtualFileId): Boolean {
    val project = projectId.findProjectOrNull() ?: return false
    val document = documentId.document() ?: return false
    val file = virtualFileId.virtualFile() ?: return false
    // Cheap checks run before the text is read; while indexing the answer is false, so a later
    // check is needed once indexing ends.
    if (DumbService.getInstance(project).state.value.isDumb) return false
    // The match is case-sensitive: "pod.yml" passes, while "pod.YAML" and "pod.txt" fail.
    if (!file.name.endsWith(".yaml") && !file.name.endsWith(".yml")) return false
    val lines = document.text.lines()
    // Both keys must start a line, so indented ones don't count; "apiVersion: v1\nkind: Pod\n"
    // gives true, and "apiVersion: v1" alone gives false.
    return lines.any { it.startsWith("apiVersion:") } && lines.any { it.startsWith("kind:") }
  }
}
