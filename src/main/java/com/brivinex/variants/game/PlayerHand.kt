/*
 * Wraps one player hand with its wager, play status, split and double flags, and its settled
 * result and payout.
 */
package com.brivinex.variants.game

data class PlayerHand(
    val hand: Hand = Hand(),
    var bet: Long,
    var status: HandStatus = HandStatus.ACTIVE,
    var fromSplit: Boolean = false,
    var fromSplitAces: Boolean = false,
    var splitDepth: Int = 0,
    var doubled: Boolean = false,
    var switchedOpeningCards: Boolean = false,   // true if the opening two cards were switched
    var insuranceBet: Long = 0,
    var awaitingDoubleDecision: Boolean = false,
    var result: HandResult? = null,
    var payout: Long = 0L
)
