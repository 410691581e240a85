/*
 * Holds one table's mutable state: phase, balance, bets, dealer hand and player hands, with an
 * index selecting the hand in play.
 */
package com.brivinex.variants.game

import com.brivinex.variants.rules.BlackjackRules

data class GameState(
    val rules: BlackjackRules,
    var phase: GamePhase = GamePhase.BETTING,
    var balance: Long = 10000L,
    var originalBet: Long = 0L,
    val dealerHand: Hand = Hand(),
    val playerHands: MutableList<PlayerHand> = mutableListOf(),
    var activeHandIndex: Int = 0,
    var insuranceBet: Long = 0L,
    var dealerHoleCardHidden: Boolean = false,
    var message: String = ""
) {
    /**
     * Null when the index falls outside the list, such as while no hands exist.
     */
    val activeHand: PlayerHand? get() = playerHands.getOrNull(activeHandIndex)
}
