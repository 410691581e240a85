/*
 * Which hands may double: any two cards, any number, or hard 9 to 11.
 */
package com.brivinex.variants.rules

enum class DoubleRule {
    ANY_TWO,
    ANY_NUMBER,
    HARD_9_TO_11,
}
