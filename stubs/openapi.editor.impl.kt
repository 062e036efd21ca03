// IDE platform stand-in.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Editor

class EditorId(val editor: Editor)

fun Editor.editorId() = EditorId(this)
