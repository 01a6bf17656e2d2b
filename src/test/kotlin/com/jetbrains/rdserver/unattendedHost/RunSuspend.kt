/*
 * Runs suspend blocks synchronously in tests, with no dispatcher.
 */
package com.jetbrains.rdserver.unattendedHost

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

// Runs a suspend call that completes without suspending, as the starters' calls do.
fun <T> runSuspend(block: suspend () -> T): T {
  var result: Result<T>? = null
  block.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
  // Still null if the block suspended, so !! throws; an exception from the block is rethrown here.
  return result!!.getOrThrow()
}
