/*
 * A command that prints the host's status as JSON to standard output, then exits the application
 * forced, confirmed and without restart.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.util.application
import org.apache.commons.cli.Options

class UnattendedHostStatusStarter : ModernApplicationStarter() {
  companion object {
    val cliOptions = Options()
  }

  override suspend fun start(args: List<String>) {
    println(UnattendedStatusUtil.getStatusJson())
    application.exit(true, true, false)
  }
}
