/*
 * Stores a hand's cards and scores them for blackjack, lowering aces from high to low only as
 * needed to stay at or under 21.
 */
package com.brivinex.variants.game

class Hand {
    private val _cards = mutableListOf<Card>()
    /**
     * Returns a copy, so callers cannot change the hand except through add and clear.
     */
    val cards: List<Card> get() = _cards.toList()
    fun add(card: Card) { _cards.add(card) }
    fun clear() = _cards.clear()

    fun value(): Int {
        var total = 0
        var aces = 0
        for (card in _cards) { total += card.rank.blackjackValue; if (card.rank == Rank.ACE) aces++ }
        // Each pass turns one high ace low; for example, a total of 25 with one ace gives 15.
        while (total > 21 && aces > 0) { total -= 10; aces-- }
        return total
    }

    fun isSoft(): Boolean {
        var total = 0
        var aces = 0
        for (card in _cards) { total += card.rank.blackjackValue; if (card.rank == Rank.ACE) aces++ }
        if (aces == 0) return false
        // Soft when at least one ace still counts high after reducing for a bust
        var adjusted = 0
        var tempTotal = total
        while (tempTotal > 21 && adjusted < aces) { tempTotal -= 10; adjusted++ }
        return adjusted < aces
    }

    /**
     * Any two-card 21 qualifies, since this class holds no split information.
     */
    fun isBlackjack(): Boolean = _cards.size == 2 && value() == 21
    fun isBust(): Boolean = value() > 21
    fun size(): Int = _cards.size
}
