/*
 * Builds a snapshot of this IDE host's status and log text from an internal string table.
 * getStatus gathers process, build, mode, responsiveness and link data into one
 * UnattendedHostStatus, then attaches per-project statuses only in unattended mode with a
 * non-default project open. Log messages and a fallback project path come from decode, which reads
 * the table unpackStrings fills when the object is first initialised and caches each result in
 * decodedStrings.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.remoteDev.hostStatus.UnattendedHostPerProjectStatus
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.jetbrains.rdserver.R.l
import com.jetbrains.rdserver.followMe.FollowMeManager
import com.jetbrains.rdserver.unattendedHost.status.UnattendedHostActivityTracker

object UnattendedStatusUtil {
  /**
   * Built once when the object is initialised; decodedStrings has the same nine slots, so a table
   * index addresses both arrays.
   */
  private val packedStrings: Array<String?> = unpackStrings()
  private val decodedStrings = arrayOfNulls<String>(9)

  val logger: Logger = Logger.getInstance(UnattendedStatusUtil::class.java)

  /**
   * When projects is null every open project is used; linkToPath is copied unchanged into each
   * per-project status.
   */
  fun getStatus(projects: Array<Project>? = null, linkToPath: String? = null): UnattendedHostStatus {
    // toInt keeps only the low 32 bits of the literal; this one key goes to every decode call in
    // this method.
    val stringKey = 16938710656524L.toInt()
    val pid = ProcessHandle.current().pid()
    val ideVersion = ApplicationInfo.getInstance().build.toString()
    val jreVersion = jreBuild
    val manager = UnattendedHostManager.getInstance()
    val unattendedMode = manager.isUnattendedMode
    val openProjects: Array<Project> = projects ?: ProjectManager.getInstance().openProjects
    val isAnyNonDefaultProjectOpen: Boolean = openProjects.any { !it.isDefault }
    val diagnostics = UnattendedHostUiDiagnosticsService.getInstance()
    val (isEventQueueResponsive, isMainThreadBlocked) = diagnostics.checkMainThreadStatus()
    val directLink = manager.remoteDevDirectLink()
    if (directLink == null) {
      logger.warn(decode(640408020 - 49064, -640408020 + 25017, stringKey))
    }
    // The result may be null, in which case both trailing status fields stay null.
    val pair = l.Q.R().R()
    val homePath = PathManager.getHomePath()
    // Reported unresponsive if either the diagnostics service flags the backend or the main-thread
    // check found it blocked.
    val isUnresponsive = diagnostics.isBackendUnresponsive || isMainThreadBlocked
    val firstValue: String? = pair?.first
    val secondValue: String? = pair?.second
    val status = UnattendedHostStatus(pid, ideVersion, jreVersion, unattendedMode, isUnresponsive, isEventQueueResponsive, homePath, directLink, firstValue, secondValue)
    // Either early return yields the status with no per-project list, which skips the user and
    // activity lookups below.
    if (!isAnyNonDefaultProjectOpen) return status
    if (!unattendedMode) return status
    val projectStatuses = mutableListOf<UnattendedHostPerProjectStatus>()
    // Default projects are iterated too, since only the early return checked for a non-default
    // one.
    for (project in openProjects) {
      val projectPath = project.getUserData(UnattendedHostManager.UNATTENDED_HOST_PROJECT_PATH_KEY)
                        ?: decode(640408020 - 49066, -640408020 + 54485, stringKey)
      val users = FollowMeManager.getInstance(project).users
      val userNames = ArrayList<String>(users.size)
      for (entry in users.entries) {
        userNames.add(entry.value.name)
      }
      // User names are collected before this skip, so a null link still costs one FollowMeManager
      // lookup per project.
      if (directLink == null) continue
      val activityTracker = UnattendedHostActivityTracker.getInstance(project)
      val name = project.name
      // Taken from one shared value, so every project in this call reports the same connection
      // state.
      val isControllerConnected = controllerSessionOrNull != null
      val secondsSinceLastControllerActivity = activityTracker.secondsSinceLastControllerActivity
      val anyProgressRunning = activityTracker.anyProgressRunning
      projectStatuses.add(UnattendedHostPerProjectStatus(name, projectPath, linkToPath, null, directLink, firstValue, secondValue, isControllerConnected, secondsSinceLastControllerActivity, anyProgressRunning, userNames))
    }
    // The sizes differ only when projects were skipped, which in this loop means the direct link
    // was null.
    if (projectStatuses.size != openProjects.size) {
      logger.warn(decode(640408020 - 49067, 640408020 - 30942, stringKey))
    }
    return status.copy(projectStatuses = projectStatuses)
  }

  fun getStatusJson(): String {
    return getStatus().toJson()
  }

  // The string table is stored in two segments; each chunk is prefixed by its length
  // and XOR-masked with the segment key.
  private fun unpackStrings(): Array<String?> {
    val result = arrayOfNulls<String>(9)
    var count = 0
    // The returned count is where the second segment starts writing, so the two segments fill
    // consecutive slots.
    count = unpackSegment("", '\u001a'.code, 114, result, count)
    unpackSegment("", ','.code, 117, result, count)
    return result
  }

  /**
   * Splits one packed segment into chunks and unmasks each into out starting at start, returning
   * the next free index. The first chunk's length is passed in; every later chunk is preceded by
   * one char holding its length, so a segment of chunks 3 and 2 is laid out as 3 chars, a length
   * char, then 2 chars.
   */
  private fun unpackSegment(packed: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
    if (packed.isEmpty()) return start
    var count = start
    var length = firstLength
    var offset = 0
    while (true) {
      val chars = packed.substring(offset, offset + length).toCharArray()
      for (i in chars.indices) {
        // The effective mask is key xor segmentMask(i % 7), so it repeats every seven characters
        // within a chunk.
        chars[i] = (chars[i].code xor (key xor segmentMask(i % 7))).toChar()
      }
      out[count++] = String(chars).intern()
      offset += length
      // Stops once the offset reaches the end, so a trailing length char with nothing after it is
      // never read.
      if (offset >= packed.length) return count
      length = packed[offset].code
      offset++
    }
  }

  /**
   * Gives a fixed mask per position modulo 7; position 6 and anything else fall to the last
   * branch.
   */
  private fun segmentMask(position: Int): Int {
    return when (position) {
      0 -> 100
      1 -> 62
      2 -> 100
      3 -> 102
      4 -> 15
      5 -> 119
      else -> 80
    }
  }

  // Decodes a table entry lazily and caches the result; characters at even and odd
  // positions use separate rolling keys derived from the salt and the caller key.
  private fun decode(id: Int, salt: Int, key: Int): String {
    // The result must land in 0..8 or both array reads throw; a cached entry returns at once
    // without recomputing keys.
    val index = (id xor key xor 0xfffffc22.toInt()) and 0xffff
    decodedStrings[index]?.let { return it }
    // A slot that the unpacking never filled yields an empty string and is not cached.
    val chars = packedStrings[index]?.toCharArray() ?: return ""
    // The first character's low byte picks a table value that lowers both starting keys.
    val shift = substitution(chars[0].code and 0xff)
    val mixed = salt xor key
    // Wraps the difference back into one byte, for example a low byte of 10 with shift 30 gives
    // -20, then 236.
    var evenKey = (mixed and 0xff) - shift
    if (evenKey < 0) {
      evenKey += 256
    }
    var oddKey = ((mixed and 0xffff) ushr 8) - shift
    if (oddKey < 0) {
      oddKey += 256
    }
    for (i in chars.indices) {
      if (i % 2 == 0) {
        chars[i] = (chars[i].code xor evenKey).toChar()
        // (k ushr 3) or (k shl 5) masked to 8 bits rotates k right by three, for example 9 becomes
        // 33; that is then mixed with the just-decoded character, so each key depends on the
        // earlier output.
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
      }
      else {
        chars[i] = (chars[i].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
      }
    }
    // Interning lets repeated calls share one String instance, which is stored in the cache.
    val decoded = String(chars).intern()
    decodedStrings[index] = decoded
    return decoded
  }

  /**
   * Maps a byte 0..255 to another byte; 255 is handled by the else branch.
   */
  private fun substitution(value: Int): Int {
    return when (value) {
      0 -> 0
      1 -> 163
      2 -> 134
      3 -> 228
      4 -> 176
      5 -> 122
      6 -> 193
      7 -> 114
      8 -> 102
      9 -> 246
      10 -> 13
      11 -> 148
      12 -> 116
      13 -> 104
      14 -> 81
      15 -> 229
      16 -> 17
      17 -> 30
      18 -> 142
      19 -> 223
      20 -> 31
      21 -> 225
      22 -> 220
      23 -> 212
      24 -> 233
      25 -> 128
      26 -> 83
      27 -> 182
      28 -> 177
      29 -> 150
      30 -> 5
      31 -> 211
      32 -> 161
      33 -> 88
      34 -> 11
      35 -> 123
      36 -> 23
      37 -> 55
      38 -> 131
      39 -> 78
      40 -> 126
      41 -> 29
      42 -> 25
      43 -> 113
      44 -> 232
      45 -> 47
      46 -> 12
      47 -> 200
      48 -> 210
      49 -> 119
      50 -> 183
      51 -> 173
      52 -> 249
      53 -> 49
      54 -> 21
      55 -> 59
      56 -> 149
      57 -> 87
      58 -> 153
      59 -> 9
      60 -> 124
      61 -> 71
      62 -> 213
      63 -> 93
      64 -> 111
      65 -> 28
      66 -> 240
      67 -> 6
      68 -> 24
      69 -> 251
      70 -> 82
      71 -> 77
      72 -> 89
      73 -> 109
      74 -> 42
      75 -> 155
      76 -> 215
      77 -> 63
      78 -> 198
      79 -> 110
      80 -> 244
      81 -> 252
      82 -> 2
      83 -> 224
      84 -> 227
      85 -> 57
      86 -> 26
      87 -> 179
      88 -> 14
      89 -> 4
      90 -> 151
      91 -> 166
      92 -> 3
      93 -> 60
      94 -> 16
      95 -> 73
      96 -> 115
      97 -> 140
      98 -> 160
      99 -> 79
      100 -> 253
      101 -> 174
      102 -> 170
      103 -> 147
      104 -> 33
      105 -> 80
      106 -> 105
      107 -> 40
      108 -> 48
      109 -> 46
      110 -> 125
      111 -> 107
      112 -> 19
      113 -> 234
      114 -> 180
      115 -> 145
      116 -> 54
      117 -> 191
      118 -> 38
      119 -> 243
      120 -> 202
      121 -> 250
      122 -> 242
      123 -> 94
      124 -> 65
      125 -> 217
      126 -> 51
      127 -> 75
      128 -> 164
      129 -> 189
      130 -> 237
      131 -> 127
      132 -> 184
      133 -> 10
      134 -> 199
      135 -> 22
      136 -> 146
      137 -> 178
      138 -> 52
      139 -> 241
      140 -> 99
      141 -> 45
      142 -> 96
      143 -> 230
      144 -> 97
      145 -> 56
      146 -> 162
      147 -> 181
      148 -> 236
      149 -> 172
      150 -> 214
      151 -> 168
      152 -> 95
      153 -> 203
      154 -> 1
      155 -> 205
      156 -> 70
      157 -> 44
      158 -> 216
      159 -> 158
      160 -> 66
      161 -> 39
      162 -> 136
      163 -> 186
      164 -> 247
      165 -> 32
      166 -> 76
      167 -> 129
      168 -> 34
      169 -> 206
      170 -> 68
      171 -> 245
      172 -> 167
      173 -> 222
      174 -> 196
      175 -> 187
      176 -> 74
      177 -> 69
      178 -> 20
      179 -> 219
      180 -> 8
      181 -> 254
      182 -> 117
      183 -> 156
      184 -> 255
      185 -> 135
      186 -> 58
      187 -> 201
      188 -> 90
      189 -> 98
      190 -> 101
      191 -> 7
      192 -> 108
      193 -> 207
      194 -> 62
      195 -> 35
      196 -> 27
      197 -> 141
      198 -> 208
      199 -> 53
      200 -> 120
      201 -> 132
      202 -> 197
      203 -> 188
      204 -> 143
      205 -> 204
      206 -> 112
      207 -> 192
      208 -> 64
      209 -> 72
      210 -> 130
      211 -> 195
      212 -> 36
      213 -> 185
      214 -> 238
      215 -> 85
      216 -> 218
      217 -> 121
      218 -> 157
      219 -> 209
      220 -> 86
      221 -> 144
      222 -> 43
      223 -> 137
      224 -> 15
      225 -> 67
      226 -> 118
      227 -> 106
      228 -> 165
      229 -> 37
      230 -> 92
      231 -> 133
      232 -> 235
      233 -> 50
      234 -> 91
      235 -> 139
      236 -> 159
      237 -> 221
      238 -> 100
      239 -> 171
      240 -> 152
      241 -> 239
      242 -> 248
      243 -> 18
      244 -> 103
      245 -> 226
      246 -> 175
      247 -> 231
      248 -> 61
      249 -> 154
      250 -> 138
      251 -> 190
      252 -> 84
      253 -> 41
      254 -> 194
      else -> 169
    }
  }
}
