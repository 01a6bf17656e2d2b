/*
 * Runs a command-line starter that invalidates the IDE caches and marks the config directory for a
 * clean start, logging each step. Log text and command names are kept as packed, XOR-masked
 * character chunks in the companion. unpackStrings splits and unmasks these chunks into a 13-entry
 * table when the class initialises. decryptString later turns a numeric key into a table slot,
 * unmasks that entry with rolling keys and caches the result. start does the same work as
 * processExternalCommandLine and then ends the process with its exit code.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.ide.InvalidateCacheService
import com.intellij.openapi.application.CustomConfigMigrationOption
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import kotlin.system.exitProcess
import org.apache.commons.cli.Options

class UnattendedHostCacheInvalidatorStarter : ModernApplicationStarter() {
  companion object {
    private val chunkMask = intArrayOf(55, 60, 33, 16, 73, 101, 112)

    private val keyOffsets = intArrayOf(
      130, 107, 255, 104, 66, 15, 227, 125, 193, 238, 90, 153, 232, 133, 145, 233,
      223, 7, 214, 28, 224, 149, 144, 146, 97, 89, 183, 114, 119, 44, 11, 76,
      215, 176, 85, 192, 197, 229, 140, 103, 54, 40, 190, 230, 208, 211, 56, 95,
      241, 122, 25, 138, 157, 237, 60, 83, 151, 62, 252, 0, 222, 51, 159, 58,
      168, 217, 147, 36, 64, 191, 29, 243, 219, 115, 80, 111, 69, 81, 42, 105,
      126, 253, 250, 150, 207, 163, 86, 220, 178, 78, 77, 34, 75, 118, 123, 9,
      129, 48, 23, 61, 117, 8, 67, 161, 16, 137, 106, 22, 204, 84, 194, 170,
      135, 184, 74, 188, 18, 6, 32, 203, 10, 73, 226, 39, 141, 166, 59, 45,
      24, 46, 142, 244, 156, 198, 177, 57, 116, 19, 221, 87, 154, 72, 50, 68,
      96, 210, 199, 195, 88, 167, 4, 109, 218, 108, 71, 134, 70, 121, 98, 165,
      196, 172, 158, 131, 247, 20, 202, 162, 91, 52, 235, 201, 82, 35, 93, 33,
      102, 94, 13, 41, 12, 30, 1, 136, 49, 139, 187, 249, 14, 31, 152, 92,
      55, 240, 148, 254, 251, 112, 212, 174, 26, 3, 2, 128, 79, 209, 132, 99,
      228, 245, 120, 216, 200, 246, 239, 173, 21, 37, 143, 206, 185, 175, 127, 182,
      53, 236, 186, 27, 5, 169, 155, 100, 110, 113, 171, 181, 205, 234, 101, 180,
      65, 248, 17, 189, 225, 63, 43, 242, 164, 47, 38, 160, 213, 179, 231, 124
    )

    // Packed string table: the first chunk is 16 chars long, every following chunk is prefixed by its length.
    private val encryptedStrings: Array<String?> = unpackStrings("", "")

    /**
     * Caches finished strings per slot. It and the tables above must be declared before
     * commandName, because companion initializers run in order and decryptString reads them.
     */
    private val decryptedStrings = arrayOfNulls<String>(13)

    @JvmField
    val commandName: String = decryptString(1988469348, 1988484125, 131544269876300L.toInt())

    @JvmField
    val cliPrefix: String = decryptString(1988469347, -1988489214, 131544269876300L.toInt())

    private val logger = Logger.getInstance(UnattendedHostCacheInvalidatorStarter::class.java)

    val cliOptions = Options()

    /**
     * The first chunk is 16 chars long, and each later chunk is preceded by one char whose code
     * gives its length. offset starts at -1 so that the increment at the top of the loop lands on
     * 0; later the same increment skips the length char. Each char is XORed with 62 xor the mask
     * entry at its index mod 7. More than 13 chunks in total would overrun the table.
     */
    private fun unpackStrings(vararg packed: String): Array<String?> {
      val table = arrayOfNulls<String>(13)
      var count = 0
      for (data in packed) {
        if (data.isEmpty()) continue
        var chunkLength = 16
        var offset = -1
        while (true) {
          offset++
          val chars = data.substring(offset, offset + chunkLength).toCharArray()
          for (index in chars.indices) {
            chars[index] = (chars[index].code xor (62 xor chunkMask[index % 7])).toChar()
          }
          table[count++] = String(chars).intern()
          offset += chunkLength
          if (offset >= data.length) break
          chunkLength = data[offset].code
        }
      }
      return table
    }

    private fun decryptString(key: Int, salt: Int, seed: Int): String {
      // The low 16 bits of the mixed inputs pick the slot, which must be in 0..12 to index both
      // tables.
      val slot = (key xor seed xor 0xffffce23.toInt()) and 0xffff
      decryptedStrings[slot]?.let { return it }
      // A null table entry returns at once and is not cached.
      val chars = encryptedStrings[slot]?.toCharArray() ?: return ""
      // The low byte of the first char picks an offset, which is subtracted from both starting
      // keys.
      val shift = keyOffsets[chars[0].code and 0xff]
      val mixed = salt xor seed
      var evenKey = (mixed and 0xff) - shift
      // Wraps the difference back into 0..255; for example, a low byte of 10 with an offset of 130
      // gives -120, which becomes 136.
      if (evenKey < 0) {
        evenKey += 256
      }
      // Bits 8..15 of salt xor seed give the starting key for odd positions.
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions use separate keys. After each char, its key is rotated right by 3
      // within 8 bits and XORed with the char just produced, so every output depends on the
      // earlier ones of the same parity; for example, key 136 rotates to 17.
      for (index in chars.indices) {
        if (index % 2 == 0) {
          chars[index] = (chars[index].code xor evenKey).toChar()
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[index].code) and 0xff
        }
        else {
          chars[index] = (chars[index].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[index].code) and 0xff
        }
      }
      // Interning and storing the result means later calls for the same slot return the same
      // instance.
      val result = String(chars).intern()
      decryptedStrings[slot] = result
      return result
    }
  }

  /**
   * Goes through the same slot cache, so every get after the first does no decoding work.
   */
  override val commandName: String
    get() = decryptString(-1038329440, -1038340116, 39188319934339L.toInt())

  override suspend fun start(args: List<String>) {
    // Runs the whole job with no current directory, and its exit code ends the JVM.
    val exitCode = processExternalCommandLine(args, currentDirectory = null).exitCode
    exitProcess(exitCode)
  }

  /**
   * Lets the application also pass this command's arguments to processExternalCommandLine.
   */
  override fun canProcessExternalCommandLine(): Boolean = true

  /**
   * Ignores both args and currentDirectory. Log lines bracket each step, and two of them have the
   * system and config paths appended.
   */
  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    val seed = 95290598223131L.toInt()
    logger.info(decryptString(1841177403, 1841178446, seed))
    logger.info(decryptString(1841177404, 1841196441, seed) + PathManager.getSystemPath())

    // The filter selects only invalidators whose description is null.
    InvalidateCacheService.invalidateCaches { it.description == null }

    logger.info(decryptString(1841177405, 1841186963, seed))
    logger.info(decryptString(1841177406, 1841196237, seed))

    logger.info(decryptString(1841177407, -1841192681, seed) + PathManager.getConfigPath())
    // Writes the marker for the start-with-clean-config option after the config path has been
    // logged.
    CustomConfigMigrationOption.StartWithCleanConfig.writeConfigMarkerFile()

    logger.info(decryptString(1841177392, -1841178890, seed))

    // Always reports exit code 0 with no message; any failure shows up only as an exception.
    return CliResult(0, null)
  }
}
