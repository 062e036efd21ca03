// IDE platform stand-in.
package com.intellij.ide.vfs

import com.intellij.openapi.vfs.VirtualFile

class VirtualFileId(private val file: VirtualFile) {
  /**
   * Always returns the wrapped file here; the platform resolves the id and can return null.
   */
  fun virtualFile(): VirtualFile? = file
}

fun VirtualFile.rpcId() = VirtualFileId(this)
