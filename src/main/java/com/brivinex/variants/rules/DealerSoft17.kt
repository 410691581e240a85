/*
 * Two choices for the dealer on a soft 17: hit or stand.
 */
package com.brivinex.variants.rules

enum class DealerSoft17 {
    HIT,
    STAND,
}
