/*
 * Robolectric Compose tests of GameScreen on its own. Each builds a BlackjackEngine from cards
 * picked by their shown names, sets the screen with it, then taps controls and checks texts. Every
 * tap advances the clock 5000 ms so the card-by-card dealing is done before the next check. With
 * no balance given to the engine the screen starts at 20000, as a 100 bet leaving 19900 shows.
 */
package com.brivinex.variants.ui

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivinex.variants.game.BlackjackEngine
import com.brivinex.variants.game.Card
import com.brivinex.variants.game.Rank
import com.brivinex.variants.game.Suit
import com.brivinex.variants.rules.BlackjackRules
import com.brivinex.variants.rules.Variants
import com.brivinex.variants.PoolShadow
import com.brivinex.variants.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(shadows = [PoolShadow::class])
class GameScreenTest {
    // ComponentActivity, which createComposeRule launches, is not in the app's manifest, so it is
    // registered first.
    @get:Rule(order = 0)
    val registered = object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val rule = createComposeRule()

    // Cards are named as the screen shows them, e.g. "10♠", and dealt in the order given.
    private fun start(rules: BlackjackRules, vararg cards: String, sound: Boolean = true, onBack: () -> Unit = {}) {
        val deck = Rank.entries.flatMap { rank -> Suit.entries.map { Card(rank, it) } }
        // Each name is looked up in a full deck of every rank and suit. A name that matches no
        // displayName makes first throw NoSuchElementException.
        val engine = BlackjackEngine(rules, presetCards = cards.map { name -> deck.first { it.displayName == name } })
        rule.setContent { GameScreen(rules, false, sound, {}, {}, onBack, engine) }
    }

    /**
     * Some controls are found by text and others, such as DEAL, by content description. onNode
     * fails when more than one node matches.
     */
    private fun node(word: String) = rule.onNode(hasText(word) or hasContentDescription(word))

    // The screen deals one card per step on the test clock, so each tap lets the dealing finish.
    private fun tap(word: String) {
        node(word).performClick()
        rule.mainClock.advanceTimeBy(5000)
    }

    private fun shown(vararg words: String) = words.forEach { node(it).assertExists() }
    private fun gone(vararg words: String) = words.forEach { node(it).assertDoesNotExist() }

    private fun deal(chip: String) {
        tap(chip)
        tap("DEAL")
    }

    @Test
    fun classicRoundMovesBalanceByPayout() {
        start(Variants.CLASSIC, "10♠", "9♥", "K♣", "8♦")
        deal("100")
        // Player 10♠ K♣ makes 20, and the dealer's hole card 8♦ is not shown yet.
        shown("19900", "STAND")
        gone("8♦")
        tap("STAND")
        // Standing turns 8♦ over, the dealer's 17 loses, and 200 comes back: 19900 + 200.
        shown("8♦", "WIN • PAID 200", "20100")
    }

    @Test
    fun soundsPlayOnlyWithSoundEffects() {
        start(Variants.CLASSIC, "10♠", "9♥", "K♣", "8♦")
        deal("100")
        val pool = PoolShadow.pools.last()
        assertTrue(pool.wasResourcePlayed(R.raw.card_deal))
        // flip_card waits for the hole card to turn, which happens on STAND.
        assertFalse(pool.wasResourcePlayed(R.raw.flip_card))
        tap("STAND")
        assertTrue(pool.wasResourcePlayed(R.raw.flip_card) && pool.wasResourcePlayed(R.raw.win))
        assertFalse(pool.wasResourcePlayed(R.raw.blackjack))
    }

    @Test
    fun nothingPlaysWithSoundEffectsOff() {
        start(Variants.CLASSIC, "A♠", "9♥", "K♣", "8♦", sound = false)
        deal("100")
        // A natural against 17 pays 100 + 150 while every sound stays silent.
        shown("BLACKJACK • PAID 250")
        val pool = PoolShadow.pools.last()
        listOf(R.raw.card_deal, R.raw.flip_card, R.raw.blackjack).forEach { assertFalse(pool.wasResourcePlayed(it)) }
    }

    @Test
    fun actionControlsShowOnlyWhenAllowed() {
        start(Variants.CLASSIC, "8♠", "6♥", "8♣", "10♦", "3♠", "9♥", "2♣")
        deal("100")
        // An 8 pair against a 6 offers every action. YES and RESCUE stay hidden, as there is no
        // ace up and the table is not Spanish 21.
        shown("HIT", "STAND", "DOUBLE", "SPLIT", "SURRENDER")
        gone("YES", "RESCUE")
        // The split makes 8♠ 3♠ and 8♣ 9♥: 11 can double, but neither split nor surrender.
        tap("SPLIT")
        shown("11", "17", "DOUBLE")
        gone("SPLIT", "SURRENDER")
        tap("HIT")
        // The 11 takes 2♣, and a three-card hand may no longer double at this table.
        gone("DOUBLE")
    }

    @Test
    fun insuranceYesTakesHalfTheBet() {
        start(Variants.CLASSIC, "10♠", "A♥", "9♣", "7♦")
        deal("100")
        // A dealer ace brings YES and NO in place of HIT until insurance is answered.
        shown("YES", "NO")
        gone("HIT")
        tap("YES")
        // Insurance costs 50, half the bet: 20000 - 100 - 50. The dealer's A 7 is no natural, so
        // play goes on.
        shown("19850", "HIT")
        gone("YES")
    }

    // Hands 16 and 15 against a dealer ace: switching makes them 20 and 11.
    private val switchCards = arrayOf("10♠", "5♥", "A♣", "6♦", "K♥", "7♠")

    @Test
    fun switchSwapsSecondCardsAndNoDeclinesInsurance() {
        start(Variants.BLACKJACK_SWITCH, *switchCards)
        deal("100")
        shown("16", "15")
        tap("SWITCH")
        shown("20", "11")
        tap("NO")
        shown("19800", "HIT")
    }

    @Test
    fun keepHoldsHandsAndYesInsuresBoth() {
        start(Variants.BLACKJACK_SWITCH, *switchCards)
        deal("100")
        tap("KEEP")
        tap("YES")
        // The hands stay 16 and 15, and insuring both costs 50 each: 20000 - 200 - 100.
        shown("16", "15", "19700", "HIT")
    }

    @Test
    fun spanishRescueRefundsHalfTheDoubledBet() {
        start(Variants.SPANISH_21, "5♠", "9♥", "6♣", "7♦", "2♠")
        deal("100")
        tap("DOUBLE")
        // The doubled 11 takes 2♠ for 13 and HIT disappears. RESCUE then returns half of 200,
        // leaving 20000 - 200 + 100.
        gone("HIT")
        tap("RESCUE")
        shown("RESCUE • PAID 100", "19900")
    }

    @Test
    fun rulesShowTheTableAndBackToTableResumesTheRound() {
        start(Variants.EUROPEAN, "10♠", "9♥", "K♣")
        deal("100")
        tap("RULES")
        shown("EUROPEAN BLACKJACK")
        // The rules page covers the table, so the player's K♣ is not found until it closes.
        gone("K♣")
        tap("BACK TO TABLE")
        shown("STAND", "K♣", "19900")
    }

    @Test
    fun backRowCallsOnBackToTables() {
        var back = false
        start(Variants.CLASSIC, onBack = { back = true })
        // A substring match, since the label starts with spaces.
        rule.onNodeWithText("BACK TO LOBBY", substring = true).performClick()
        assertTrue(back)
    }

    @Test
    fun dealingWithNoBetShowsTheEngineMessage() {
        start(Variants.CLASSIC)
        tap("25")
        tap("CLEAR")
        // CLEAR takes the bet back to zero, so DEAL reaches the engine's zero-bet check and its
        // message is shown.
        tap("DEAL")
        shown("Bet must be greater than zero")
    }
}
