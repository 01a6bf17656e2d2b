/*
 * Keeps one tracker per project in a weak map filled lazily under a lock, recording the
 * controller's last activity and whether any progress runs.
 */
package com.jetbrains.rdserver.unattendedHost.status

import com.intellij.openapi.project.Project
import java.time.Duration
import java.time.Instant
import java.util.WeakHashMap

class UnattendedHostActivityTracker {
  companion object {
    private val instances = WeakHashMap<Project, UnattendedHostActivityTracker>()

    fun getInstance(project: Project): UnattendedHostActivityTracker =
      synchronized(instances) { instances.getOrPut(project) { UnattendedHostActivityTracker() } }
  }

  @Volatile
  var lastControllerActivity: Instant? = null

  @Volatile
  var anyProgressRunning: Boolean = false

  val secondsSinceLastControllerActivity: Long?
    get() = lastControllerActivity?.let { Duration.between(it, Instant.now()).seconds }
}
