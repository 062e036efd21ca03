// IDE platform stand-in.
package com.intellij.platform.project

import com.intellij.openapi.project.Project

class ProjectId(private val project: Project) {
  /**
   * Never null here; the platform returns null once the project is closed.
   */
  fun findProjectOrNull(): Project? = project
}

fun Project.projectIdOrNull(): ProjectId? = ProjectId(this)
