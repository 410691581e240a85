/*
 * A payout ratio with both terms above zero that turns a bet into profit; 3:2 on a bet of 5 gives
 * 15 / 2 = 7, truncating.
 */
package com.brivinex.variants.rules

data class PayoutRatio(
    val numerator: Long,
    val denominator: Long,
) {
    init {
        require(numerator > 0)
        require(denominator > 0)
    }

    fun profitFor(bet: Long): Long = numerator * bet / denominator
}
