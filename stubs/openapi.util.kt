// IDE platform stand-in.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable

object Disposer {
  private val children = HashMap<Disposable, MutableList<Disposable>>()

  /**
   * Accepts an already disposed parent; the platform's Disposer throws in that case.
   */
  fun register(parent: Disposable, child: Disposable) = children.getOrPut(parent, ::ArrayList).add(child)

  fun dispose(disposable: Disposable) {
    children.remove(disposable).orEmpty().asReversed().forEach(::dispose)
    disposable.dispose()
  }
}
