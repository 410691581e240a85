package com.brivinex.variants.ui

import androidx.annotation.DrawableRes

import com.brivinex.variants.rules.BlackjackRules

/** Tile model for the table selector; [rules] may be null. */
private data class TableTileData(
    val title: String,
    val subtitle: String,
    @DrawableRes val artwork: Int,
    val rules: BlackjackRules?
)
