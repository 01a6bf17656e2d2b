/*
 * Holds one shared set of command-line options, created empty.
 */
package com.jetbrains.rdserver.unattendedHost

import org.apache.commons.cli.Options

class UnattendedHostStarter {
  companion object {
    val cliOptions = Options()
  }
}
