/*
 * A headless command-line starter that prints Apache Commons CLI usage help for the option set of
 * one of three other starters, chosen by the second argument. processExternalCommandLine checks
 * the argument count, maps the argument to that starter's cliOptions and returns an exit code with
 * a message. start runs the same path, logs the message, prints it on failure and then exits the
 * application.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.application
import org.apache.commons.cli.HelpFormatter
import org.apache.commons.cli.Options

/**
 * HelpFormatter.printHelp writes the usage line and option table to standard output.
 */
fun printHelp(usage: String, options: Options) {
    HelpFormatter().printHelp(usage, options)
}

@Suppress("UNUSED")
class UnattendedHostShowHelp : ModernApplicationStarter() {
    companion object {
        private val logger = Logger.getInstance(UnattendedHostShowHelp::class.java)
    }

    override val commandName: String
        get() = "MK05D9A2F9C05051BBC725F6A21E87EFDEB66D57F54EA993DDD3A0"

    override val isHeadless: Boolean
        get() = true

    override fun canProcessExternalCommandLine(): Boolean {
        return true
    }

    override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
        // args[0] holds the command name itself, so exactly two entries are valid: fewer gives one
        // error message and more gives another, both with exit code 1.
        if (args.size < 2) {
            return CliResult(1, CodeWithMeUnattendedHostBundle.message("MKA324034D4074D77C7CB315E1267E7CFF65001C614D"))
        }

        if (args.size != 2) {
            return CliResult(1, CodeWithMeUnattendedHostBundle.message("MKD1E99E4C523464FEC0773ED8E69D70791"))
        }

        val command = args[1]
        // Matching is exact; any other value returns exit code 1 with the unknown command passed
        // into the message.
        when (command) {
            "MK0508D5AE40628F483FF038C1E5891C7315D0ADEB4A4E" -> {
                printHelp("MK038632E45237B273AEBCE31C6DB4D5079A2C78587FEE42570F1", UnattendedHostStatusStarter.cliOptions)
                // The help has already been printed, so the success message is empty.
                return CliResult(0, "")
            }
            "MKFF942579BC454774A60504AFA38C8B8E4C9D61CB4470290" -> {
                printHelp("MK3D932F36119A3CB1781AD207FEBD5A30E3370B34E77C51E1D4", UnattendedHostCacheInvalidatorStarter.cliOptions)
                return CliResult(0, "")
            }
            "MK04CCF016BD000FB88290308AE640207541823CE14567X6z3" -> {
                printHelp("MKB56A5CED7D1D611586EE507CF6A68C0C6896E7EB8F41695726", UnattendedHostStarter.cliOptions)
                return CliResult(0, "")
            }
            else -> {
                return CliResult(
                    1,
                    CodeWithMeUnattendedHostBundle.message("MKDB555EBCC0096D8FA770448198C69CE07F11B080CA6D465B74", command)
                )
            }
        }
    }

    override suspend fun start(args: List<String>) {
        val result = processExternalCommandLine(args, null)
        logger.info(result.message)
        // Only failures are echoed, because success already printed its help and the message is
        // empty.
        if (result.exitCode != 0) {
            println(result.message)
        }
        // The application shuts down after every run, whether it succeeded or failed.
        application.exit(true, true, false)
    }
}
