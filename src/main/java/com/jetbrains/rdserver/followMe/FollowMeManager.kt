/*
 * Gives each project one manager, created on first request under a lock and kept in a weak map;
 * each manager holds a volatile map of users.
 */
package com.jetbrains.rdserver.followMe

import com.intellij.openapi.project.Project
import java.util.WeakHashMap

class FollowMeManager {
  companion object {
    private val instances = WeakHashMap<Project, FollowMeManager>()

    fun getInstance(project: Project): FollowMeManager =
      synchronized(instances) { instances.getOrPut(project) { FollowMeManager() } }
  }

  class User(val name: String)

  // The session's users by their id.
  @Volatile
  var users: Map<String, User> = emptyMap()
}
