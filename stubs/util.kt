// IDE platform stand-in.
package com.intellij.util

object ArrayUtil {
  val EMPTY_CLASS_ARRAY = arrayOf<Class<*>>()
}
