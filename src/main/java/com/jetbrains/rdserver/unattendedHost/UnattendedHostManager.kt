/*
 * One process-wide manager holds the unattended flag and the direct link, both volatile so other
 * threads read the latest write; remoteDevDirectLink returns the link, which is null until set.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.util.Key

class UnattendedHostManager {
  companion object {
    val UNATTENDED_HOST_PROJECT_PATH_KEY = Key<String>("UNATTENDED_HOST_PROJECT_PATH_KEY")

    private val instance = UnattendedHostManager()

    fun getInstance(): UnattendedHostManager = instance
  }

  @Volatile
  var isUnattendedMode: Boolean = false

  // Set once the host knows its direct link.
  @Volatile
  var directLink: String? = null

  fun remoteDevDirectLink(): String? = directLink
}
