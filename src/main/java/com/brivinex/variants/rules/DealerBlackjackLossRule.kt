/*
 * Two choices for what a dealer blackjack takes: the original bet only, or all bets.
 */
package com.brivinex.variants.rules

enum class DealerBlackjackLossRule {
    ORIGINAL_BET_ONLY,
    ALL_BETS,
}
