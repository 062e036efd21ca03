// IDE platform stand-in.
package com.intellij.platform.util.coroutines

import kotlinx.coroutines.*

fun CoroutineScope.childScope(name: String) = CoroutineScope(coroutineContext + SupervisorJob(coroutineContext.job) + CoroutineName(name))
