package com.brivinex.variants.ui

import androidx.compose.runtime.Composable
import com.brivinex.variants.rules.BlackjackRules

// SKELETON: replaced by the game issue's work.
@Composable
fun GameScreen(
    rules: BlackjackRules,
    musicEnabled: Boolean,
    soundFxEnabled: Boolean,
    onMusicToggle: (Boolean) -> Unit,
    onSoundFxToggle: (Boolean) -> Unit,
    onBackToTables: () -> Unit,
) {
}
