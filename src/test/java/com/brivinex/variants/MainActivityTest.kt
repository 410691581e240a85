/*
 * Checks that MainActivity shows its loading screen first and its lobby once 2700 ms have passed
 * on the Compose test clock.
 */
package com.brivinex.variants

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    // The host has no audio decoder: MediaPlayer.create needs media info before the activity starts.
    @get:Rule(order = 0)
    val media = object : ExternalResource() {
        override fun before() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTheLoadingScreenThenShowsTheLobby() {
        // With auto-advance off, the clock moves only through advanceTimeBy, so the loading screen
        // is still up at the first check.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("LOADING...").assertExists()
        compose.onNodeWithText("CHOOSE TABLE").assertDoesNotExist()
        compose.mainClock.advanceTimeBy(2700)
        compose.onNodeWithText("CHOOSE TABLE").assertExists()
        compose.onNodeWithText("LOADING...").assertDoesNotExist()
    }
}
