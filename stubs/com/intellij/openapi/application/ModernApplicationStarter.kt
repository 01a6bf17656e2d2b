// Stand-in of the host IDE: the base of a command that the host starts by its id.
package com.intellij.openapi.application

import com.intellij.ide.CliResult

abstract class ModernApplicationStarter {
  open val commandName: String?
    get() = null

  open val isHeadless: Boolean
    get() = false

  open fun canProcessExternalCommandLine(): Boolean = false

  open suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult =
    throw UnsupportedOperationException(javaClass.name)

  abstract suspend fun start(args: List<String>)
}
