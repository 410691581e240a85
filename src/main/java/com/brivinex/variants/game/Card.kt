/*
 * Pairs a rank with a suit; its label is a face letter or count value, then the suit symbol.
 */
package com.brivinex.variants.game

data class Card(val rank: Rank, val suit: Suit) {
    val displayName: String get() {
        val r = when (rank) {
            Rank.JACK -> "J"; Rank.QUEEN -> "Q"; Rank.KING -> "K"; Rank.ACE -> "A"
            else -> rank.blackjackValue.toString()
        }
        return "$r${suit.symbol}"
    }
}
