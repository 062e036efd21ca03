// IDE platform stand-in.
package com.intellij.openapi.editor.event

/**
 * Carries no change details, unlike the platform's event.
 */
class DocumentEvent

interface DocumentListener {
  fun documentChanged(event: DocumentEvent)
}

class EditorMouseEvent

interface EditorMouseMotionListener {
  fun mouseMoved(e: EditorMouseEvent)
}
