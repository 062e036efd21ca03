// IDE platform stand-in.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

open class VFileEvent(val file: VirtualFile)

/**
 * Carries no old or new value, unlike the platform's event.
 */
class VFilePropertyChangeEvent(file: VirtualFile, val propertyName: String) : VFileEvent(file)
