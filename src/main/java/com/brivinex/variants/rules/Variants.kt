/*
 * Defines six fixed BlackjackRules presets as properties of a singleton, each built with named
 * arguments. They share most settings and differ in deck count, dealer soft-17 action, hole-card
 * rule, doubling and a few variant flags. standardVariants gathers five of them into one list.
 */
package com.brivinex.variants.rules

/**
 * Each preset is created once, on first access to Variants, and every read returns that same
 * instance.
 */
object Variants {

    val CLASSIC = BlackjackRules(
        id          = "classic",
        name        = "Classic Blackjack",
        decks       = 6,
        dealerSoft17 = DealerSoft17.STAND,
        holeCardRule = HoleCardRule.PEEK,
        blackjackPayout = PayoutRatio(3, 2),
        doubleAfterSplit = true,
        doubleRule = DoubleRule.ANY_TWO,
        lateSurrender = true,
        splitRule = SplitRule.SAME_VALUE,
        maxHandsAfterSplit = 4
    )

    /**
     * Identical to CLASSIC except for id, name and decks, which is 4 instead of 6.
     */
    val VEGAS_STRIP = BlackjackRules(
        id          = "vegas_strip",
        name        = "Vegas Strip",
        decks       = 4,
        dealerSoft17 = DealerSoft17.STAND,
        holeCardRule = HoleCardRule.PEEK,
        blackjackPayout = PayoutRatio(3, 2),
        doubleAfterSplit = true,
        doubleRule = DoubleRule.ANY_TWO,
        lateSurrender = true,
        splitRule = SplitRule.SAME_VALUE,
        maxHandsAfterSplit = 4
    )

    /**
     * Uses 8 decks and sets insuranceAllowed, which CLASSIC and VEGAS_STRIP leave at the
     * constructor default.
     */
    val ATLANTIC_CITY = BlackjackRules(
        id          = "atlantic_city",
        name        = "Atlantic City",
        decks       = 8,
        dealerSoft17 = DealerSoft17.STAND,
        holeCardRule = HoleCardRule.PEEK,
        blackjackPayout = PayoutRatio(3, 2),
        doubleAfterSplit = true,
        doubleRule = DoubleRule.ANY_TWO,
        lateSurrender = true,
        splitRule = SplitRule.SAME_VALUE,
        maxHandsAfterSplit = 4,
        insuranceAllowed = true
    )

    /**
     * The only preset with NO_HOLE_CARD; it also limits doubling to HARD_9_TO_11 and sets
     * dealerBlackjackLossRule to ALL_BETS.
     */
    val EUROPEAN = BlackjackRules(
        id          = "european",
        name        = "European Blackjack",
        decks       = 6,
        dealerSoft17 = DealerSoft17.STAND,
        holeCardRule = HoleCardRule.NO_HOLE_CARD,
        blackjackPayout = PayoutRatio(3, 2),
        doubleAfterSplit = true,
        doubleRule = DoubleRule.HARD_9_TO_11,
        lateSurrender = true,
        splitRule = SplitRule.SAME_VALUE,
        maxHandsAfterSplit = 4,
        dealerBlackjackLossRule = DealerBlackjackLossRule.ALL_BETS
    )

    /**
     * Pairs dealer hits soft 17 with ANY_NUMBER doubling, resplitAces and spanishDeck.
     */
    val SPANISH_21 = BlackjackRules(
        id          = "spanish_21",
        name        = "Spanish 21",
        decks       = 6,
        dealerSoft17 = DealerSoft17.HIT,
        holeCardRule = HoleCardRule.PEEK,
        blackjackPayout = PayoutRatio(3, 2),
        doubleAfterSplit = true,
        doubleRule = DoubleRule.ANY_NUMBER,
        lateSurrender = true,
        splitRule = SplitRule.SAME_VALUE,
        maxHandsAfterSplit = 4,
        resplitAces = true,
        insuranceAllowed = true,
        spanishDeck = true
    )

    /**
     * Pays blackjack at PayoutRatio(1, 1) instead of the (3, 2) used by every other preset.
     */
    val BLACKJACK_SWITCH = BlackjackRules(
        id          = "blackjack_switch",
        name        = "Blackjack Switch",
        decks       = 6,
        dealerSoft17 = DealerSoft17.HIT,
        holeCardRule = HoleCardRule.PEEK,
        blackjackPayout = PayoutRatio(1, 1),
        doubleAfterSplit = true,
        doubleRule = DoubleRule.ANY_TWO,
        lateSurrender = true,
        splitRule = SplitRule.SAME_VALUE,
        maxHandsAfterSplit = 4,
        blackjackSwitch = true,
        dealer22Push = true
    )

    /**
     * Keeps declaration order and leaves out BLACKJACK_SWITCH, so code iterating this list never
     * sees that preset.
     */
    val standardVariants = listOf(CLASSIC, VEGAS_STRIP, ATLANTIC_CITY, EUROPEAN, SPANISH_21)
}
