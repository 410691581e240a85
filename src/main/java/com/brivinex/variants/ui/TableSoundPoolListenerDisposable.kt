/*
 * Detaches the SoundPool load-complete callback when the effect ends, without releasing the pool
 * itself.
 */
package com.brivinex.variants.ui

import android.media.SoundPool

import androidx.compose.runtime.DisposableEffectResult

/**
 * DisposableEffect result that clears [soundPool] load-complete callback.
 */
internal class TableSoundPoolListenerDisposable(private val soundPool: SoundPool) : DisposableEffectResult {
  override fun dispose() {
    soundPool.setOnLoadCompleteListener(null)
  }
}
