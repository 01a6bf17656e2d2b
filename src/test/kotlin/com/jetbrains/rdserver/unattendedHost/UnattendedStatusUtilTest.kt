/*
 * Tests UnattendedStatusUtil against the process-wide UnattendedHostManager: project statuses are
 * null outside unattended mode, empty without a direct link, and otherwise one per project in
 * array order; the JSON carries this process's pid and home path. Both tests reset what they
 * change in finally blocks, because the manager and the system properties are shared.
 */
package com.jetbrains.rdserver.unattendedHost

import com.google.gson.JsonParser
import com.intellij.openapi.project.Project
import com.jetbrains.rdserver.followMe.FollowMeManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class UnattendedStatusUtilTest {
  private val manager = UnattendedHostManager.getInstance()

  /**
   * Sets the path key and the follow-me users that the status should report; associateWith keeps
   * the users in the order given.
   */
  private fun project(name: String, vararg users: String) = Project(name).apply {
    putUserData(UnattendedHostManager.UNATTENDED_HOST_PROJECT_PATH_KEY, "/projects/$name")
    FollowMeManager.getInstance(this).users = users.associateWith { FollowMeManager.User(it) }
  }

  @Test
  fun reportsOneEntryPerProjectOnlyInUnattendedModeWithALink() {
    val projects = arrayOf(project("a", "ann", "bob"), project("b"))
    try {
      manager.isUnattendedMode = true
      manager.directLink = "link://host"
      // The mode is unattended and there is a link, so the list is expected to be non-null.
      val statuses = UnattendedStatusUtil.getStatus(projects, "some/path").projectStatuses!!
      assertEquals(listOf("a", "b"), statuses.map { it.name })
      assertEquals(listOf("/projects/a", "/projects/b"), statuses.map { it.projectPath })
      assertEquals(listOf("some/path", "some/path"), statuses.map { it.linkToPath })
      assertEquals(listOf(listOf("ann", "bob"), emptyList()), statuses.map { it.users })

      manager.directLink = null
      assertEquals(emptyList<Any>(), UnattendedStatusUtil.getStatus(projects, "some/path").projectStatuses)

      manager.directLink = "link://host"
      manager.isUnattendedMode = false
      assertNull(UnattendedStatusUtil.getStatus(projects, "some/path").projectStatuses)
    }
    finally {
      manager.isUnattendedMode = false
      manager.directLink = null
    }
  }

  @Test
  fun statusJsonDescribesThisProcess() {
    // homePath is expected to follow this property.
    System.setProperty("idea.home.path", "/home/of/host")
    try {
      val json = JsonParser.parseString(UnattendedStatusUtil.getStatusJson()).asJsonObject
      assertEquals(ProcessHandle.current().pid(), json["pid"].asLong)
      assertEquals("/home/of/host", json["homePath"].asString)
    }
    finally {
      System.clearProperty("idea.home.path")
    }
  }
}
