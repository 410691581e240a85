/*
 * Lists the thirteen card ranks, each with the points it adds to a blackjack total.
 */
package com.brivinex.variants.game

/**
 * An ace counts 11 here; Hand takes 10 off while the total is over 21.
 */
enum class Rank(val blackjackValue: Int) {
    TWO(2), THREE(3), FOUR(4), FIVE(5), SIX(6), SEVEN(7), EIGHT(8), NINE(9), TEN(10),
    JACK(10), QUEEN(10), KING(10), ACE(11)
}
