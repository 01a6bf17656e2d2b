/*
 * One shared instance, got through the companion's R(), holds a volatile nullable pair of strings.
 */
package com.jetbrains.rdserver.R

@Suppress("ClassName")
class l {
  companion object Q {
    private val instance = l()

    fun R(): l = instance
  }

  @Volatile
  var value: Pair<String, String>? = null

  fun R(): Pair<String, String>? = value
}
