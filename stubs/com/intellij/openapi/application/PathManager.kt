// Stand-in of the host IDE: the home, config and system paths, set by system properties.
package com.intellij.openapi.application

object PathManager {
  @JvmStatic
  fun getHomePath(): String = System.getProperty("idea.home.path", System.getProperty("user.dir"))

  @JvmStatic
  fun getConfigPath(): String = System.getProperty("idea.config.path", getHomePath() + "/config")

  @JvmStatic
  fun getSystemPath(): String = System.getProperty("idea.system.path", getHomePath() + "/system")
}
