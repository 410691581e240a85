package com.brivinex.variants.rules

/**
 * Defaults describe a common table: 3:2 blackjack, insurance offered, splitting by value, no
 * resplitting or hitting split aces, and only the original bet lost to dealer blackjack.
 */
data class BlackjackRules(
    val id: String,
    val name: String,
    val decks: Int,
    val dealerSoft17: DealerSoft17,
    val holeCardRule: HoleCardRule,
    val blackjackPayout: PayoutRatio = PayoutRatio(3, 2),
    val insuranceAllowed: Boolean = true,
    val doubleRule: DoubleRule,
    val doubleAfterSplit: Boolean,
    val splitRule: SplitRule = SplitRule.SAME_VALUE,
    val maxHandsAfterSplit: Int,
    val resplitAces: Boolean = false,
    val hitSplitAces: Boolean = false,
    val lateSurrender: Boolean,
    val dealerBlackjackLossRule: DealerBlackjackLossRule = DealerBlackjackLossRule.ORIGINAL_BET_ONLY,
    val spanishDeck: Boolean = false,
    val blackjackSwitch: Boolean = false,
    val dealer22Push: Boolean = false,
)
