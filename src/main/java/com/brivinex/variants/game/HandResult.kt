/*
 * Lists the outcomes a settled player hand can be given.
 */
package com.brivinex.variants.game

enum class HandResult {
    WIN, LOSS, PUSH, BLACKJACK, SURRENDER, RESCUE
}
