/*
 * One shared service probes the AWT event queue by posting a task and waiting up to one second for
 * it to run.
 */
package com.jetbrains.rdserver.unattendedHost

import java.awt.EventQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class UnattendedHostUiDiagnosticsService {
  companion object {
    private val instance = UnattendedHostUiDiagnosticsService()

    fun getInstance(): UnattendedHostUiDiagnosticsService = instance
  }

  @Volatile
  var isBackendUnresponsive: Boolean = false

  // Returns (event queue responsive, main thread blocked).
  fun checkMainThreadStatus(): Pair<Boolean, Boolean> {
    val processed = CountDownLatch(1)
    EventQueue.invokeLater { processed.countDown() }
    // False on timeout; called from the event thread itself, it always times out, because the
    // posted task cannot run until this call returns.
    val responsive = processed.await(1, TimeUnit.SECONDS)
    return Pair(responsive, !responsive)
  }
}
