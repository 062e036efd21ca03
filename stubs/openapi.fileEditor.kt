// IDE platform stand-in.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document

object FileDocumentManager {
  fun getInstance() = this

  fun getFile(document: Document) = document.file
}
