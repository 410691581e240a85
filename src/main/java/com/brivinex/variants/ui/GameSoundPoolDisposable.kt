package com.brivinex.variants.ui

import android.media.SoundPool

import androidx.compose.runtime.DisposableEffectResult

/**
 * DisposableEffect result that releases [gameSoundPool] — used by GameScreen's SoundPool DisposableEffect.
 */
internal class GameSoundPoolDisposable(private val gameSoundPool: SoundPool) : DisposableEffectResult {
  override fun dispose() {
    // release() frees the pool's native resources, and the pool cannot play or load afterwards.
    gameSoundPool.release()
  }
}
