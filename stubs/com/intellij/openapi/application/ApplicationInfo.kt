// Stand-in of the host IDE: the build of the stand-in host.
package com.intellij.openapi.application

object ApplicationInfo {
  /**
   * A fixed string in this stub; the platform returns the running build as a BuildNumber.
   */
  val build: String = "stand-in-host"

  fun getInstance(): ApplicationInfo = this
}
