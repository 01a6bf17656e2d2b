// Stand-in of the host IDE: the projects that the host has open; the stand-in host opens none.
package com.intellij.openapi.project

object ProjectManager {
  val openProjects: Array<Project> = emptyArray()

  fun getInstance(): ProjectManager = this
}
