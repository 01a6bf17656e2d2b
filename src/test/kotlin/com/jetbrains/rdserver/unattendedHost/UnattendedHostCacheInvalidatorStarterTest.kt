/*
 * Runs the cache invalidator starter with no arguments against temporary system and config paths,
 * expecting exit code 0, an emptied caches folder, one new entry in the config folder and a
 * described invalidator left unrun.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.InvalidateCacheService
import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class UnattendedHostCacheInvalidatorStarterTest {
  @Test
  fun invalidatesCachesAndAsksForACleanConfig(@TempDir dir: File) {
    // caches is system/caches; index/data and top give it both nested and flat content to delete.
    val caches = File(dir, "system/caches/index").apply { mkdirs() }.parentFile
    File(caches, "index/data").writeText("x")
    File(caches, "top").writeText("x")
    val config = File(dir, "config")
    System.setProperty("idea.system.path", File(dir, "system").path)
    System.setProperty("idea.config.path", config.path)
    var describedRan = false
    // It has a description, so the starter is expected to skip it.
    val described = InvalidateCacheService.Invalidator("asks the user first") { describedRan = true }
    InvalidateCacheService.invalidators.add(described)
    try {
      val result = runSuspend { UnattendedHostCacheInvalidatorStarter().processExternalCommandLine(emptyList(), null) }
      assertEquals(0, result.exitCode)
    }
    finally {
      // The properties and the shared list are restored even when the run fails.
      InvalidateCacheService.invalidators.remove(described)
      System.clearProperty("idea.system.path")
      System.clearProperty("idea.config.path")
    }
    assertEquals(emptyList<String>(), caches.list()!!.toList())
    assertEquals(1, config.list()!!.size)
    assertFalse(describedRan)
  }
}
