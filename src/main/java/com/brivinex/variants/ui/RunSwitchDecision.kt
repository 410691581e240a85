package com.brivinex.variants.ui

/**
 * Executes [onSwitch] from the Switch decision controls' coroutine.
 */
internal suspend fun runSwitchDecision(onSwitch: suspend () -> Unit) {
  // Suspends the caller until onSwitch finishes. Its exceptions reach the caller unchanged.
  onSwitch()
}
