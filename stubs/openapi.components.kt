// IDE platform stand-in.
package com.intellij.openapi.components

import com.intellij.openapi.project.Project

private val services = HashMap<Pair<Project?, Class<*>>, Any>()

fun <T : Any> getService(project: Project?, type: Class<T>): T = synchronized(services) {
  val constructor = type.constructors.single()
  // Creates any class on demand; the platform only provides services that are declared for it.
  type.cast(services.getOrPut(project to type) { if (constructor.parameterCount == 0) constructor.newInstance() else constructor.newInstance(project!!.coroutineScope) })
}

inline fun <reified T : Any> service() = getService(null, T::class.java)

inline fun <reified T : Any> Project.service() = getService(this, T::class.java)
