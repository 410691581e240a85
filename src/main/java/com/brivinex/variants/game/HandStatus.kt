/*
 * Lists the states a player hand can be in during play.
 */
package com.brivinex.variants.game

enum class HandStatus { ACTIVE, STANDING, BUST, BLACKJACK, SURRENDERED, FINISHED }
