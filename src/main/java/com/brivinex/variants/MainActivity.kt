/*
 * Hosts a blackjack game in a single Compose tree, moving from a loading screen to a table
 * selector and then to the game screen for the chosen rules. Promo settings arrive asynchronously
 * and are passed to the selector once loaded. A looping lobby track is tied to the activity
 * lifecycle and to a music toggle, and both audio toggles are saved in shared preferences. The
 * selector and game screen receive the same toggle state and callbacks, so a change made on either
 * screen carries over to the other and survives restarts.
 */
package com.brivinex.variants

import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.brivinex.variants.data.InstallReporter
import com.brivinex.variants.data.PromoConfig
import com.brivinex.variants.data.PromoConfigLoader
import com.brivinex.variants.rules.BlackjackRules
import com.brivinex.variants.ui.GameScreen
import com.brivinex.variants.ui.LoadingScreen
import com.brivinex.variants.ui.TableSelectorScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InstallReporter.reportIfNeeded(this)
        setContent {
            MaterialTheme {
                val context = LocalContext.current
                val lifecycleOwner = LocalLifecycleOwner.current

                // Stays null until the loader calls back, so the selector must cope with a missing
                // promo config on its first frames.
                var promoConfig by remember { mutableStateOf<PromoConfig?>(null) }

                // Keyed on Unit, so the load is requested once when this composition starts, not
                // on every recomposition.
                LaunchedEffect(Unit) {
                    PromoConfigLoader.load { config ->
                        runOnUiThread {
                            // Posting to the UI thread makes the state write happen there,
                            // whatever thread the loader uses for its callback.
                            promoConfig = config
                        }
                    }
                }

                val audioPrefs = remember {
                    context.getSharedPreferences("blackjack_audio_settings", Context.MODE_PRIVATE)
                }
                // Both toggles default to true when no value has been saved yet; the toggle
                // callbacks below write any change back under the same keys.
                var musicEnabled by remember { mutableStateOf(audioPrefs.getBoolean("music_enabled", true)) }
                var soundFxEnabled by remember { mutableStateOf(audioPrefs.getBoolean("sound_fx_enabled", true)) }

                // One player is kept for the life of this composition and released in the
                // onDispose below, so it must not be used after disposal.
                val backgroundMusic = remember {
                    MediaPlayer.create(context, R.raw.lobby_music).apply {
                        isLooping = true
                        setVolume(0.18f, 0.18f)
                    }
                }
                // The lifecycle observer is registered only once, so it reads this holder to see
                // the latest toggle value rather than the one captured when it was created.
                val currentMusicEnabled = rememberUpdatedState(musicEnabled)

                // Re-registers the observer if either key changes; disposal also releases the
                // player.
                DisposableEffect(lifecycleOwner, backgroundMusic) {
                    // Pause the music while the activity is stopped and resume it on start
                    val observer = LifecycleEventObserver { _, event ->
                        when (event) {
                            Lifecycle.Event.ON_START -> {
                                if (currentMusicEnabled.value && !backgroundMusic.isPlaying) {
                                    backgroundMusic.start()
                                }
                            }
                            Lifecycle.Event.ON_STOP -> {
                                if (backgroundMusic.isPlaying) {
                                    backgroundMusic.pause()
                                }
                            }
                            else -> Unit
                        }
                    }
                    lifecycleOwner.lifecycle.addObserver(observer)
                    // Covers the case where the activity is already started when the effect runs;
                    // the isPlaying guard prevents a second start if ON_START is also delivered.
                    if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        if (currentMusicEnabled.value && !backgroundMusic.isPlaying) {
                            backgroundMusic.start()
                        }
                    }
                    // The observer is removed before release so no lifecycle event can touch a
                    // released player.
                    onDispose {
                        lifecycleOwner.lifecycle.removeObserver(observer)
                        if (backgroundMusic.isPlaying) backgroundMusic.stop()
                        backgroundMusic.release()
                    }
                }

                // Re-runs on every toggle change. Pausing keeps the playback position, so turning
                // music back on resumes the track where it stopped.
                LaunchedEffect(musicEnabled, backgroundMusic) {
                    if (musicEnabled) {
                        if (!backgroundMusic.isPlaying) backgroundMusic.start()
                    } else if (backgroundMusic.isPlaying) {
                        backgroundMusic.pause()
                    }
                }

                // These three values decide which screen is shown: loading first, then the
                // selector while no table is chosen, then the game.
                var showLoadingScreen by remember { mutableStateOf(true) }
                var selectedTable by remember { mutableStateOf<BlackjackRules?>(null) }
                var openTables by remember { mutableStateOf(false) }
                // Copied into a local val so the null check below smart-casts it for GameScreen.
                val table = selectedTable

                if (showLoadingScreen) {
                    LoadingScreen(onFinished = { showLoadingScreen = false })
                } else if (table == null) {
                    // Choosing a table clears openTables, so it is only true right after returning
                    // from a game.
                    TableSelectorScreen(
                        onSelectTable = {
                            openTables = false
                            selectedTable = it
                        },
                        promoConfig = promoConfig,
                        openTables = openTables,
                        musicEnabled = musicEnabled,
                        soundFxEnabled = soundFxEnabled,
                        onMusicToggle = { enabled ->
                            musicEnabled = enabled
                            audioPrefs.edit().putBoolean("music_enabled", enabled).apply()
                        },
                        onSoundFxToggle = { enabled ->
                            soundFxEnabled = enabled
                            audioPrefs.edit().putBoolean("sound_fx_enabled", enabled).apply()
                        },
                    )
                } else {
                    // Going back sets openTables and clears the table, which shows the selector
                    // again with openTables set to true.
                    GameScreen(
                        rules = table,
                        musicEnabled = musicEnabled,
                        soundFxEnabled = soundFxEnabled,
                        onMusicToggle = { enabled ->
                            musicEnabled = enabled
                            audioPrefs.edit().putBoolean("music_enabled", enabled).apply()
                        },
                        onSoundFxToggle = { enabled ->
                            soundFxEnabled = enabled
                            audioPrefs.edit().putBoolean("sound_fx_enabled", enabled).apply()
                        },
                        onBackToTables = {
                            openTables = true
                            selectedTable = null
                        },
                    )
                }
            }
        }
    }
}
