// IDE platform stand-in.
package com.intellij.openapi.vfs

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.newvfs.events.*

class VirtualFile(var name: String) {
  fun rename(newName: String) {
    // Calls each listener synchronously and needs no write action; the platform requires a write
    // action for a rename.
    val appliers = VirtualFileManager.asyncFileListeners.mapNotNull { it.prepareChange(listOf(VFilePropertyChangeEvent(this, PROP_NAME))) }
    name = newName
    appliers.forEach { it.afterVfsChange() }
  }

  companion object {
    const val PROP_NAME = "name"
  }
}

interface AsyncFileListener {
  fun prepareChange(events: List<VFileEvent>): ChangeApplier?

  interface ChangeApplier {
    fun afterVfsChange()
  }
}

object VirtualFileManager {
  internal val asyncFileListeners = mutableListOf<AsyncFileListener>()

  fun getInstance() = this

  fun addAsyncFileListener(listener: AsyncFileListener, parentDisposable: Disposable) {
    asyncFileListeners += listener
    Disposer.register(parentDisposable) { asyncFileListeners -= listener }
  }
}
