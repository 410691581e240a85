/*
 * Robolectric tests run MainActivity from its loading screen into the lobby, the table list and a
 * table, and check the sounds, the music setting and the promotion image. In both classes a rule
 * of order 0 runs before the Compose rule launches the activity. That way media info and
 * PromoConfigLoader.configUrl are set before the app reads them. The rule's after restores the
 * URL, which every test in the JVM shares. The sound test takes the newest shadow from
 * PoolShadow.pools and finishes the pending load itself.
 */
package com.brivinex.variants

import android.content.Context
import android.media.MediaPlayer
import android.media.SoundPool
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brivinex.variants.data.PromoConfigLoader
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSoundPool

// Keeps each SoundPool's shadow, so a test can complete the lobby's load and see what it played.
@Implements(SoundPool::class)
class PoolShadow : ShadowSoundPool() {
    /**
     * Adds this shadow after the normal shadow load on every call, so a pool that loads three
     * sounds is listed three times. Tests read only the last entry, so the repeats change nothing
     * for them.
     */
    @Implementation
    override fun load(context: Context, resId: Int, priority: Int) =
        super.load(context, resId, priority).also { pools += this }

    /**
     * Kept in the companion, so it outlives each activity and each test in the same JVM. The last
     * entry is the pool that loaded most recently.
     */
    companion object { val pools = mutableListOf<ShadowSoundPool>() }
}

private val defaultConfigUrl = PromoConfigLoader.configUrl

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PoolShadow::class])
class LobbyTest {
    private lateinit var player: MediaPlayer

    @get:Rule(order = 0)
    val media = object : ExternalResource() {
        override fun before() {
            // Every data source gets a 1000 ms duration and no preparation delay, so the lobby's
            // MediaPlayer can be created and started without decoding.
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
            // Keeps the newest MediaPlayer the shadow creates. After recreate this replaces the
            // first one, which the music test checks by identity.
            ShadowMediaPlayer.setCreateListener { p, _ -> player = p }
            // Nothing listens on a fresh free port, so these lobbies get no promotion.
            PromoConfigLoader.configUrl = "http://127.0.0.1:${StubServer.freePort()}/promo.json"
        }

        override fun after() {
            PromoConfigLoader.configUrl = defaultConfigUrl
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * 3000 ms of the Compose clock clears the loading screen, which MainActivityTest sees gone
     * after 2700 ms.
     */
    private fun lobby() = rule.mainClock.advanceTimeBy(3000)

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    @Test
    fun chooseTableListsSixTablesAndBackReturns() {
        lobby()
        click("CHOOSE TABLE")
        rule.onNodeWithContentDescription("Promotion").assertDoesNotExist()
        listOf("CLASSIC", "VEGAS STRIP", "ATLANTIC CITY", "EUROPEAN", "SPANISH 21", "BLACKJACK SWITCH")
            .forEach { rule.onNodeWithText(it).assertExists() }
        // The back label begins with two spaces and onNodeWithText matches the whole text, so the
        // spaces are part of the key.
        click("  BACK TO LOBBY")
        rule.onNodeWithText("CHOOSE TABLE").assertExists()
    }

    @Test
    fun choosingTableOpensItsGameAndReturnsToTheList() {
        lobby()
        click("CHOOSE TABLE")
        rule.onNodeWithContentDescription("Play CLASSIC").performClick()
        rule.onNodeWithText("CHOOSE YOUR TABLE").assertDoesNotExist()
        rule.onNodeWithContentDescription("DEAL").assertExists()
        click("  BACK TO LOBBY")
        rule.onNodeWithText("CHOOSE YOUR TABLE").assertExists()
    }

    @Test
    fun flipCardPlaysOnceLoadedAndOnlyWithSoundEffects() {
        lobby()
        val pool = PoolShadow.pools.last()
        click("CHOOSE TABLE")
        // The shadow leaves the load pending until notified, so opening the list plays nothing
        // yet.
        assertFalse(pool.wasResourcePlayed(R.raw.flip_card))
        click("  BACK TO LOBBY")
        // Reports a successful load of flip_card. From then on, opening the table list plays it.
        pool.notifyResourceLoaded(R.raw.flip_card, true)
        click("CHOOSE TABLE")
        assertTrue(pool.wasResourcePlayed(R.raw.flip_card))
        click("  BACK TO LOBBY")
        // Forgets the plays so far, so the last assertion sees only what follows the settings
        // change.
        pool.clearPlayed()
        rule.onNodeWithContentDescription("Settings").performClick()
        click("Sound effects")
        click("CLOSE")
        click("CHOOSE TABLE")
        assertFalse(pool.wasResourcePlayed(R.raw.flip_card))
    }

    @Test
    fun musicOffPausesAndIsReadBack() {
        lobby()
        assertTrue(player.isPlaying)
        rule.onNodeWithContentDescription("Settings").performClick()
        click("Music")
        rule.waitForIdle()
        assertFalse(player.isPlaying)
        click("CLOSE")
        rule.onNodeWithText("Music").assertDoesNotExist()
        val first = player
        // A new activity brings a new MediaPlayer. That player staying silent and the switch
        // reading off show the music choice outlived the activity.
        rule.activityRule.scenario.recreate()
        lobby()
        assertTrue(player !== first)
        assertFalse(player.isPlaying)
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithText("Music").assertIsOff()
    }
}

@RunWith(RobolectricTestRunner::class)
class LobbyPromotionTest {
    private lateinit var server: StubServer

    // The stand-in serves a promotion whose image is on the same server, before the app starts.
    @get:Rule(order = 0)
    val promo = object : ExternalResource() {
        override fun before() {
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
            val folder = Files.createTempDirectory("promo").toFile()
            File("stubs/promo/promo.png").copyTo(File(folder, "promo.png"))
            server = StubServer.start(folder.path)
            // Written once the server runs, since the image URL needs its port. The server reads
            // files at each request, so the JSON need not exist when it starts.
            File(folder, "promo.json").writeText("""{"imageUrl": "${server.url("promo.png")}"}""")
            PromoConfigLoader.configUrl = server.url("promo.json")
        }

        override fun after() {
            server.close()
            PromoConfigLoader.configUrl = defaultConfigUrl
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun servedPromotionShowsInTheLobby() {
        rule.mainClock.advanceTimeBy(3000)
        rule.waitUntil(10_000) {
            rule.onAllNodesWithContentDescription("Promotion").fetchSemanticsNodes().isNotEmpty()
        }
    }
}
