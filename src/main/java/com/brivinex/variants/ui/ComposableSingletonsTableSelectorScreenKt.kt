/*
 * Keeps two composable lambdas in an object, so every read of a property returns the same lambda
 * instance.
 */
package com.brivinex.variants.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsTableSelectorScreenKt {
    /**
     * Draws the centered, bold CasinoFont heading at 18 sp.
     */
    @JvmStatic
    val chooseTableLabel: @Composable (() -> Unit) = {
        Text("CHOOSE TABLE",
            color = Color(0xFFFFE6A0),
            fontSize = 18.sp,
            fontFamily = CasinoFont,
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.Center)
    }
    /**
     * Emits no UI, so passing it fills a composable slot with nothing.
     */
    @JvmStatic
    val emptyDismissButton: @Composable (() -> Unit) = {
    }
}
