// Stand-in of the host IDE: asks the next start of the host for a clean config.
package com.intellij.openapi.application

import java.nio.file.Files
import java.nio.file.Path

object CustomConfigMigrationOption {
  object StartWithCleanConfig {
    fun writeConfigMarkerFile() {
      val configDir = Files.createDirectories(Path.of(PathManager.getConfigPath()))
      Files.writeString(configDir.resolve("start-with-clean-config"), "")
    }
  }
}
