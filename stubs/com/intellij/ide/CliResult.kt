// Stand-in of the host IDE: the answer of a command-line starter.
package com.intellij.ide

class CliResult(val exitCode: Int, val message: String?)
