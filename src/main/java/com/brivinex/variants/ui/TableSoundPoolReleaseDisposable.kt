package com.brivinex.variants.ui

import android.media.SoundPool

import androidx.compose.runtime.DisposableEffectResult

/**
 * DisposableEffect result that releases [soundPool] when the table selector leaves composition.
 */
internal class TableSoundPoolReleaseDisposable(private val soundPool: SoundPool) : DisposableEffectResult {
  override fun dispose() {
    // Frees the pool's native resources, and the pool is unusable afterwards.
    soundPool.release()
  }
}
