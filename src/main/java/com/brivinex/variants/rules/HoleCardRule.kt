/*
 * Two hole card choices for the dealer: peek, or no hole card.
 */
package com.brivinex.variants.rules

enum class HoleCardRule {
    PEEK,
    NO_HOLE_CARD,
}
