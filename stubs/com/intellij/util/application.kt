// Stand-in of the host IDE: the running application; exiting it ends the process.
package com.intellij.util

import kotlin.system.exitProcess

@Suppress("ClassName")
object application {
  /**
   * Ignores its flags and always exits with 0; the platform honours restart.
   */
  fun exit(force: Boolean, exitConfirmed: Boolean, restart: Boolean): Nothing = exitProcess(0)
}
