// IDE platform stand-in.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.*
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile

enum class EditorKind { MAIN_EDITOR, DIFF, PREVIEW }

open class Document(text: String, internal val file: VirtualFile? = null) {
  private val listeners = mutableListOf<DocumentListener>()

  open var text = text
    set(value) {
      field = value
      // Notifies listeners without a write action; the platform requires one for any document
      // change.
      listeners.forEach { it.documentChanged(DocumentEvent()) }
    }

  fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable) {
    listeners += listener
    Disposer.register(parentDisposable) { listeners -= listener }
  }
}

class Editor(val document: Document, val editorKind: EditorKind) {
  private val mouseMotionListeners = mutableListOf<EditorMouseMotionListener>()

  fun addEditorMouseMotionListener(listener: EditorMouseMotionListener, parentDisposable: Disposable) {
    mouseMotionListeners += listener
    Disposer.register(parentDisposable) { mouseMotionListeners -= listener }
  }

  fun mouseMoved() = mouseMotionListeners.forEach { it.mouseMoved(EditorMouseEvent()) }
}
