/*
 * Two split tests: the pair must share a rank, or only a value.
 */
package com.brivinex.variants.rules

enum class SplitRule {
    SAME_RANK,
    SAME_VALUE,
}
