// IDE platform stand-in.
package com.intellij.ide.rpc

import com.intellij.openapi.editor.Document

class DocumentId(private val document: Document) {
  /**
   * Always returns the wrapped document here; the platform resolves the id and can return null.
   */
  fun document(): Document? = document
}

fun Document.rpcId() = DocumentId(this)
