/*
 * Runs the help starter, whose first argument names the help command and the rest name the command
 * to describe: each known command must answer 0 and print its usage to standard output, while
 * none, two or an unknown command must answer 1 with a message.
 */
package com.jetbrains.rdserver.unattendedHost

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UnattendedHostShowHelpTest {
  private val help = "MK05D9A2F9C05051BBC725F6A21E87EFDEB66D57F54EA993DDD3A0"

  private fun answer(vararg args: String) = runSuspend { UnattendedHostShowHelp().processExternalCommandLine(args.toList(), null) }

  @Test
  fun printsTheUsageOfEachCommand() {
    val usages = mapOf(
      "MK0508D5AE40628F483FF038C1E5891C7315D0ADEB4A4E" to "MK038632E45237B273AEBCE31C6DB4D5079A2C78587FEE42570F1",
      "MKFF942579BC454774A60504AFA38C8B8E4C9D61CB4470290" to "MK3D932F36119A3CB1781AD207FEBD5A30E3370B34E77C51E1D4",
      "MK04CCF016BD000FB88290308AE640207541823CE14567X6z3" to "MKB56A5CED7D1D611586EE507CF6A68C0C6896E7EB8F41695726",
    )
    val out = System.out
    for ((command, usage) in usages) {
      val printed = ByteArrayOutputStream()
      // Autoflush, so the buffer is complete when it is read; the finally restores System.out even
      // if the run throws.
      System.setOut(PrintStream(printed, true))
      try {
        assertEquals(0, answer(help, command).exitCode)
      }
      finally {
        System.setOut(out)
      }
      // Only the start of the output is compared; the whole output becomes the failure message.
      assertTrue(printed.toString().startsWith("usage: $usage"), printed.toString())
    }
  }

  @Test
  fun answersErrorsForNoneTwoOrAnUnknownCommand() {
    val answers = listOf(answer(help), answer(help, "a", "b"), answer(help, "nope"))
    assertEquals(listOf(1, 1, 1), answers.map { it.exitCode })
    assertEquals(
      listOf("No command named: give the command to show help for.", "More than one command named: give only one.", "Unknown command: nope"),
      answers.map { it.message },
    )
  }
}
