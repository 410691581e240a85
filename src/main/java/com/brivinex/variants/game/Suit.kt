/*
 * Lists the four suits, each with the symbol drawn for it.
 */
package com.brivinex.variants.game

enum class Suit(val symbol: String) {
    SPADES("♠"), HEARTS("♥"), DIAMONDS("♦"), CLUBS("♣")
}
