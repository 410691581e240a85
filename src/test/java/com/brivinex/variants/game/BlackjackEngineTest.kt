/*
 * Unit tests of BlackjackEngine for each table variant, fed preset cards so every hand and
 * settlement is known. The engine moves one card per call, so helper extensions step it through
 * its phases. deal starts a round and deals until INITIAL_DEAL ends, splitHand splits and deals
 * until SPLIT_DEAL ends, and dealer steps until DEALER_TURN ends. assertRoundOver then checks the
 * phase, each hand's result in hand order and the final balance.
 */
package com.brivinex.variants.game

import com.brivinex.variants.rules.BlackjackRules
import com.brivinex.variants.rules.Variants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Cards are written rank then suit ("TS" is the ten of spades) and dealt in the order given:
 * player, dealer up, player, dealer hole (no hole card at European), then draws. At Switch the
 * order is hand one, hand two, dealer up, hand one, hand two, dealer hole. Every game starts with
 * a balance of 1000 and a bet of 100.
 */
class BlackjackEngineTest {
    private fun cards(s: String) = s.split(" ").map {
        // A letter's position in each string picks the enum entry at that position, so the strings
        // must follow the Rank and Suit entries' order. An unknown letter gives index -1 and
        // throws.
        Card(Rank.entries["23456789TJQKA".indexOf(it[0])], Suit.entries["SHDC".indexOf(it[1])])
    }

    private fun engine(rules: BlackjackRules, deal: String) = BlackjackEngine(rules, 1000L, cards(deal))

    private fun BlackjackEngine.deal() = apply {
        startRound(100L)
        // Stops in whatever phase the deal leads to, such as the player's turn, an insurance
        // question or a round settled by a peek.
        while (state.phase == GamePhase.INITIAL_DEAL) dealNextInitialCard()
    }

    private fun BlackjackEngine.dealer() {
        while (state.phase == GamePhase.DEALER_TURN) dealerStep()
    }

    private fun BlackjackEngine.splitHand() {
        split()
        while (state.phase == GamePhase.SPLIT_DEAL) splitDealStep()
    }

    private val BlackjackEngine.hands get() = state.playerHands

    private fun assertRoundOver(e: BlackjackEngine, balance: Long, vararg results: HandResult) {
        assertEquals(GamePhase.ROUND_OVER, e.state.phase)
        assertEquals(results.toList(), e.hands.map { it.result })
        assertEquals(balance, e.state.balance)
    }

    // Classic

    @Test fun `classic round - a higher total wins even money`() {
        // Player TS QC makes 20 and dealer 7H TD makes 17 and stands, so 1000 - 100 + 200 = 1100.
        val e = engine(Variants.CLASSIC, "TS 7H QC TD").deal()
        e.stand()
        e.dealer()
        assertRoundOver(e, 1100L, HandResult.WIN)
    }

    @Test fun `peek settles a dealer blackjack at once, an ace up without insurance too`() {
        // KH is up and AD in the hole. The peek shows the hole card and ends the round at once,
        // and the player's 17 loses only the 100 bet.
        val e = engine(Variants.CLASSIC, "9S KH 8C AD").deal()
        assertFalse(e.state.dealerHoleCardHidden)
        assertRoundOver(e, 900L, HandResult.LOSS)
        val noInsurance = engine(Variants.CLASSIC.copy(insuranceAllowed = false), "9S AH 8C KD").deal()
        assertFalse(noInsurance.state.dealerHoleCardHidden)
        assertRoundOver(noInsurance, 900L, HandResult.LOSS)
    }

    @Test fun `double takes the stake again and one card`() {
        // 11 doubles to 20 with 9S. The 200 bet beats the dealer's 17 and pays 400, giving 800 +
        // 400.
        val e = engine(Variants.CLASSIC, "6S TH 5C 7D 9S").deal()
        e.doubleDown()
        assertEquals(800L, e.state.balance)
        assertEquals(200L, e.hands[0].bet)
        assertEquals(3, e.hands[0].hand.size())
        assertEquals(GamePhase.DEALER_TURN, e.state.phase)
        e.dealer()
        assertRoundOver(e, 1200L, HandResult.WIN)
    }

    @Test fun `split makes two hands of the same stake`() {
        // Each 8 takes its second card in turn: 3S to the first hand, 2H to the second.
        val e = engine(Variants.CLASSIC, "8S TH 8C 7D 3S 2H").deal()
        e.splitHand()
        assertEquals(800L, e.state.balance)
        assertEquals(listOf(cards("8S 3S"), cards("8C 2H")), e.hands.map { it.hand.cards })
        assertTrue(e.hands.all { it.bet == 100L && it.fromSplit && it.status == HandStatus.ACTIVE })
        assertEquals(GamePhase.PLAYER_TURN, e.state.phase)
    }

    @Test fun `split aces stand when they cannot be resplit`() {
        // The first hand draws AH, a pair it may not split again here, so both aces stand and play
        // passes to the dealer.
        val e = engine(Variants.CLASSIC, "AS TH AC 7D AH 9S").deal()
        e.splitHand()
        assertTrue(e.hands.all { it.status == HandStatus.STANDING })
        assertEquals(GamePhase.DEALER_TURN, e.state.phase)
    }

    // Vegas Strip

    @Test fun `vegas round - a dealer bust pays a standing hand`() {
        val e = engine(Variants.VEGAS_STRIP, "TS 6H 8C TD 9S").deal()
        e.stand()
        e.dealer()
        assertRoundOver(e, 1100L, HandResult.WIN)
    }

    @Test fun `late surrender refunds half`() {
        // 16 against 17: surrendering returns 50 of the 100.
        val e = engine(Variants.VEGAS_STRIP, "TS TH 6C 7D").deal()
        e.surrender()
        assertRoundOver(e, 950L, HandResult.SURRENDER)
    }

    // Atlantic City

    @Test fun `atlantic city round - equal totals push`() {
        val e = engine(Variants.ATLANTIC_CITY, "TS 9H 9C JD").deal()
        e.stand()
        e.dealer()
        assertRoundOver(e, 1000L, HandResult.PUSH)
    }

    @Test fun `insurance pays 2 to 1 on a dealer blackjack and is lost otherwise`() {
        val e = engine(Variants.ATLANTIC_CITY, "TS AH 9C KD TS AH 9C 7D").deal()
        e.takeInsurance(50L)
        // 1000 - 100 bet - 50 insurance + 150 insurance paid
        assertRoundOver(e, 1000L, HandResult.LOSS)

        // The second round uses cards five to eight: 19 against A 7. The insurance is lost,
        // leaving 850, the dealer stands on 18, and the win brings 1050.
        e.deal()
        e.takeInsurance(50L)
        assertEquals(850L, e.state.balance)
        e.stand()
        e.dealer()
        assertRoundOver(e, 1050L, HandResult.WIN)
    }

    // European

    @Test fun `european round - the dealer takes a second card and beats a lower total`() {
        // Only the up card 9H is dealt at first. The dealer's turn adds TD for 19 against the
        // player's 17.
        val e = engine(Variants.EUROPEAN, "TS 9H 7C TD").deal()
        assertEquals(1, e.state.dealerHand.size())
        e.stand()
        e.dealer()
        assertEquals(2, e.state.dealerHand.size())
        assertRoundOver(e, 900L, HandResult.LOSS)
    }

    @Test fun `european dealer blackjack after a double takes every bet`() {
        // The dealer's second card AS makes a natural with TH, which takes the doubled 200 too:
        // 1000 - 200 = 800.
        val e = engine(Variants.EUROPEAN, "6S TH 5C 9D AS").deal()
        e.doubleDown()
        e.dealer()
        assertRoundOver(e, 800L, HandResult.LOSS)
    }

    @Test fun `european natural is paid 3 to 2 after the dealer's turn`() {
        // A natural against a 9 up still waits for the dealer, who draws 5D and 7S to 21. The bet
        // then comes back with 150.
        val e = engine(Variants.EUROPEAN, "AS 9H KC 5D 7S").deal()
        assertEquals(GamePhase.DEALER_TURN, e.state.phase)
        assertEquals(900L, e.state.balance)
        e.dealer()
        // The dealer's three-card 21 does not tie a natural.
        assertRoundOver(e, 1150L, HandResult.BLACKJACK)
    }

    // Spanish 21

    @Test fun `spanish 21 round - the dealer hits soft 17`() {
        // The dealer's 6H AD is soft 17, so it draws 2S to 19 and beats the player's 18.
        val e = engine(Variants.SPANISH_21, "TS 6H 8C AD 2S").deal()
        e.stand()
        e.dealer()
        assertEquals(3, e.state.dealerHand.size())
        assertRoundOver(e, 900L, HandResult.LOSS)
    }

    @Test fun `spanish 21 shoe has 48-card decks`() {
        val rules = Variants.SPANISH_21
        // 288 cards are six decks of 48, and drawing all of them finds no TEN.
        val shoe = Shoe(rules.decks, null, rules.spanishDeck)
        assertEquals(288, shoe.totalCards())
        val drawn = List(288) { shoe.draw() }
        assertEquals(0, shoe.remainingCards())
        assertTrue(drawn.none { it.rank == Rank.TEN })
    }

    @Test fun `spanish 21 doubles after three cards`() {
        // Hitting 5 to 9 with a third card still allows a double, and JH makes 19. The doubled
        // hand then needs a stand, as this variant keeps it open for a rescue.
        val e = engine(Variants.SPANISH_21, "2S TH 3C 7D 4S JH").deal()
        e.hit()
        e.doubleDown()
        assertEquals(4, e.hands[0].hand.size())
        assertEquals(800L, e.state.balance)
        e.stand()
        e.dealer()
        assertRoundOver(e, 1200L, HandResult.WIN)
    }

    @Test fun `spanish 21 rescue refunds half the doubled bet`() {
        // 16 doubles to 18 with 2S. The rescue returns half of the 200, so 800 + 100 = 900.
        val e = engine(Variants.SPANISH_21, "TS KH 6C 7D 2S").deal()
        e.doubleDown()
        e.rescue()
        assertRoundOver(e, 900L, HandResult.RESCUE)
    }

    @Test fun `spanish 21 five-card 21 pays 3 to 2`() {
        val e = engine(Variants.SPANISH_21, "2S TH 3C 7D 4S 5H 7C").deal()
        // 5 takes 4S, 5H and 7C to a five-card 21, which ends the turn without a stand. 100 back
        // plus 150 gives 1150, settled as WIN rather than BLACKJACK.
        repeat(3) { e.hit() }
        e.dealer()
        assertRoundOver(e, 1150L, HandResult.WIN)
    }

    @Test fun `spanish 21 six-seven-eight pays 2 to 1 suited and 3 to 1 in spades`() {
        // payout includes the returned stake: 6-7-8 in hearts against 17 gives 100 + 200, in
        // spades 100 + 300.
        fun payout(deal: String) = engine(Variants.SPANISH_21, deal).deal().run { hit(); dealer(); hands[0].payout }
        assertEquals(300L, payout("6H TS 7H 7D 8H"))
        assertEquals(400L, payout("6S TH 7S 7D 8S"))
    }

    @Test fun `spanish 21 natural beats the dealer's natural`() {
        val e = engine(Variants.SPANISH_21, "AS KH KC AD").deal()
        assertRoundOver(e, 1150L, HandResult.BLACKJACK)
    }

    @Test fun `spanish 21 split aces that draw an ace can be resplit`() {
        val e = engine(Variants.SPANISH_21, "AS TH AC 7D AH 9S").deal()
        e.splitHand()
        assertEquals(0, e.state.activeHandIndex)
        // Hand one, AS AH, may split again but not draw. Hand two, AC 9S, already stands.
        assertTrue(e.canSplit(e.hands[0]))
        assertFalse(e.canHit(e.hands[0]))
        assertEquals(HandStatus.STANDING, e.hands[1].status)
    }

    // Blackjack Switch

    @Test fun `switch round - two hands at twice the stake`() {
        // Hand one TS 8D is 18, hand two 9H QH is 19 and the dealer's 7C TD is 17. Each 100 win
        // returns 200, so 800 + 400.
        val e = engine(Variants.BLACKJACK_SWITCH, "TS 9H 7C 8D QH TD").deal()
        assertEquals(800L, e.state.balance)
        assertEquals(listOf(100L, 100L), e.hands.map { it.bet })
        e.keepSwitchHands()
        e.stand()
        e.stand()
        e.dealer()
        assertRoundOver(e, 1200L, HandResult.WIN, HandResult.WIN)
    }

    @Test fun `switching swaps the second cards and a switched 21 is not a natural`() {
        val e = engine(Variants.BLACKJACK_SWITCH, "AS 5H 9C 6D KH 8S").deal()
        // After the swap, AS KH is 21 and stands, and 5H 6D is 11 and loses to 17. The 21 pays
        // even money, so 800 + 200 = 1000.
        e.switchSecondCards()
        assertEquals(listOf(cards("AS KH"), cards("5H 6D")), e.hands.map { it.hand.cards })
        assertEquals(HandStatus.STANDING, e.hands[0].status)
        e.stand()
        e.dealer()
        assertRoundOver(e, 1000L, HandResult.WIN, HandResult.LOSS)
    }

    @Test fun `switch dealer 22 pushes`() {
        // Hands 18 and 19 face a dealer 16 that takes 6C to 22, which returns both bets instead of
        // paying them.
        val e = engine(Variants.BLACKJACK_SWITCH, "TS 9H TC 8D TD 6H 6C").deal()
        e.keepSwitchHands()
        e.stand()
        e.stand()
        e.dealer()
        assertEquals(22, e.state.dealerHand.value())
        assertRoundOver(e, 1000L, HandResult.PUSH, HandResult.PUSH)
    }

    @Test fun `switch natural pays 1 to 1`() {
        // AS KD needs no stand, so the one stand plays hand two, TH 8S, which beats 17.
        val e = engine(Variants.BLACKJACK_SWITCH, "AS TH 9C KD 8S 8H").deal()
        e.keepSwitchHands()
        e.stand()
        e.dealer()
        assertEquals(200L, e.hands[0].payout)
        assertRoundOver(e, 1200L, HandResult.BLACKJACK, HandResult.WIN)
    }

    @Test fun `switch insurance is taken per hand`() {
        val e = engine(Variants.BLACKJACK_SWITCH, "TS 9H AC 9D 8S KH").deal()
        e.keepSwitchHands()
        e.chooseSwitchInsurance(insureFirstHand = true, insureSecondHand = false)
        // 1000 - 200 bets - 50 insurance on hand one + 150 insurance paid
        assertRoundOver(e, 900L, HandResult.LOSS, HandResult.LOSS)
    }

    // Errors and the shoe

    @Test fun `errors give the engine's messages`() {
        val e = engine(Variants.CLASSIC, "TS")
        fun message(action: () -> Unit) = assertThrows(IllegalArgumentException::class.java) { action() }.message
        assertEquals("Bet must be greater than zero", message { e.startRound(0L) })
        assertEquals("Insufficient balance", message { e.startRound(1001L) })
        assertEquals("It is not the player's turn", message { e.hit() })
    }

    @Test fun `the shoe is reshuffled when a round starts with under a quarter left`() {
        // Nine cards: the second round starts with five left, the third with one.
        val e = engine(Variants.CLASSIC, "TS 7H QC TD 9S 8H 9C 9D 2C")
        // Round one uses four cards and round two four more. With only 2C left, the shoe is
        // rebuilt from the preset cards in their given order, so round three repeats round one's
        // deal.
        for (expected in listOf("TS QC", "9S 9C", "TS QC")) {
            e.deal()
            assertEquals(cards(expected), e.hands[0].hand.cards)
            e.stand()
            e.dealer()
        }
    }
}
