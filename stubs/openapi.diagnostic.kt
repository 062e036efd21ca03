// IDE platform stand-in.
package com.intellij.openapi.diagnostic

import java.util.logging.Logger

inline fun <reified T> logger(): Logger = Logger.getLogger(T::class.java.name)

/**
 * Logs debug at java.util.logging FINE level.
 */
fun Logger.debug(message: () -> String) = fine(message)
