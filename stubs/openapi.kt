// IDE platform stand-in.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
