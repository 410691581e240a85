package com.brivinex.variants.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.brivinex.variants.R
import com.brivinex.variants.data.PromoConfig
import com.brivinex.variants.rules.BlackjackRules

internal val CasinoFont = FontFamily(
    Font(R.font.cinzel_black, weight = FontWeight.Black),
    Font(R.font.cinzel_bold, weight = FontWeight.Bold)
)

// SKELETON: replaced by the lobby issue's work.
@Composable
fun TableSelectorScreen(
    onSelectTable: (BlackjackRules) -> Unit,
    promoConfig: PromoConfig?,
    openTables: Boolean,
    musicEnabled: Boolean,
    soundFxEnabled: Boolean,
    onMusicToggle: (Boolean) -> Unit,
    onSoundFxToggle: (Boolean) -> Unit,
) {
    ComposableSingletonsTableSelectorScreenKt.`lambda-1094902065`()
}

// SKELETON: the audio settings panel, shared by the lobby and GameScreen.
@Composable
internal fun AudioSettingsDialog(
    musicEnabled: Boolean,
    soundFxEnabled: Boolean,
    onMusicToggle: (Boolean) -> Unit,
    onSoundFxToggle: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
}
