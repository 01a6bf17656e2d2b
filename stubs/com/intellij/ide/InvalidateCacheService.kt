// Stand-in of the host IDE: runs the host's cache invalidators.
package com.intellij.ide

import com.intellij.openapi.application.PathManager
import java.io.File

object InvalidateCacheService {
  class Invalidator(val description: String?, val invalidate: () -> Unit)

  // The stand-in host has one invalidator: it deletes what lies in the caches folder.
  val invalidators: MutableList<Invalidator> = mutableListOf(
    Invalidator(null) { File(PathManager.getSystemPath(), "caches").listFiles()?.forEach { it.deleteRecursively() } }
  )

  fun invalidateCaches(filter: (Invalidator) -> Boolean) {
    invalidators.filter(filter).forEach { it.invalidate() }
  }
}
