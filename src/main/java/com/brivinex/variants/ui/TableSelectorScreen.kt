/*
 * Shows the lobby: the title art, an optional promotion image from a remote config, a button that
 * opens the table list, and a settings button for audio. A showTables flag switches between the
 * lobby and ChooseTableScreen, which hands the chosen table straight to onSelectTable. A
 * one-stream SoundPool plays a flip sound on the table button once its sample has loaded. The
 * audio dialog and CasinoFont here are also used by GameScreen.
 */
package com.brivinex.variants.ui

import android.media.SoundPool
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivinex.variants.R
import com.brivinex.variants.data.PromoConfig
import com.brivinex.variants.rules.BlackjackRules

/**
 * A Text that asks for Black gets cinzel_black and one that asks for Bold gets cinzel_bold. Other
 * weights get the nearer of the two through Compose's weight matching.
 */
internal val CasinoFont = FontFamily(
    Font(R.font.cinzel_black, weight = FontWeight.Black),
    Font(R.font.cinzel_bold, weight = FontWeight.Bold)
)

/**
 * This holds the same value as GameScreen's Gold, kept private to each file.
 */
private val Gold = Color(0xFFE7C45B)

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
    val context = LocalContext.current
    // openTables only seeds the flag, so BACK TO LOBBY still returns to the lobby after a game.
    var showTables by remember { mutableStateOf(openTables) }
    // This flag is kept apart from showTables, so the dialog opens over the lobby.
    var showSettings by remember { mutableStateOf(false) }
    // This stays null until a promotion image arrives, and the lobby lays out without it in the
    // meantime.
    var promoImage by remember { mutableStateOf<ImageBitmap?>(null) }

    // The flag is set from the load listener. A nonzero status leaves it false, so a sample that
    // failed to load is never played.
    var flipCardLoaded by remember { mutableStateOf(false) }
    // One stream is enough for the single flip sound.
    val soundPool = remember { SoundPool.Builder().setMaxStreams(1).build() }
    // The listener is set before the load starts, so the load's completion can't be missed.
    val flipCardSound = remember(soundPool) {
        soundPool.setOnLoadCompleteListener { _, _, status -> flipCardLoaded = status == 0 }
        // The value returned by load is the sample's id, which remember keeps and play uses.
        soundPool.load(context, R.raw.flip_card, 1)
    }
    // Effects are disposed in reverse order, so the listener is cleared before the pool is
    // released.
    DisposableEffect(soundPool) { TableSoundPoolReleaseDisposable(soundPool) }
    DisposableEffect(soundPool) { TableSoundPoolListenerDisposable(soundPool) }

    // A null config, or a load that fails, leaves no image, so the lobby shows no promotion.
    LaunchedEffect(promoConfig) {
        // The effect is keyed on the config, so a new config cancels an unfinished load and starts
        // another. Until it finishes the old image stays, and a null config clears it.
        promoImage = promoConfig?.let { loadRemotePromotionImage(it.imageUrl) }?.asImageBitmap()
    }

    if (showTables) {
        // onSelectTable is passed straight on, so this screen adds nothing to a table choice.
        ChooseTableScreen(onTableSelected = onSelectTable, onBackToLobby = { showTables = false })
    } else {
        Box(modifier = Modifier.fillMaxSize()) {
            Image(
                painter = painterResource(R.drawable.lobby_background),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .systemBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The title art is fitted inside a fixed 180 dp band.
                Image(
                    painter = painterResource(R.drawable.blackjack_house_of_21),
                    contentDescription = "Blackjack House of 21",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(180.dp),
                    contentScale = ContentScale.Fit
                )
                promoImage?.let {
                    // The promotion image is cropped to fill a 140 dp band with rounded corners.
                    Image(
                        bitmap = it,
                        contentDescription = "Promotion",
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(140.dp)
                            .clip(RoundedCornerShape(14.dp)),
                        contentScale = ContentScale.Crop
                    )
                }
                // The spacer takes the free height, which keeps the button at the bottom.
                Spacer(Modifier.weight(1f))
                Box(
                    modifier = Modifier
                        .width(240.dp)
                        .height(64.dp)
                        .clickable {
                            // A sample can't play before its load completes, so the flag set by
                            // the listener gates it.
                            if (soundFxEnabled && flipCardLoaded) {
                                soundPool.play(flipCardSound, 1f, 1f, 1, 0, 1f)
                            }
                            // The list opens even when the sound is off or not yet loaded.
                            showTables = true
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // The button art is stretched to the 240 by 64 dp box, and the label is drawn
                    // after it, so it sits on top.
                    Image(
                        painter = painterResource(R.drawable.choose_table_button),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.FillBounds
                    )
                    ComposableSingletonsTableSelectorScreenKt.chooseTableLabel()
                }
            }

            // Drawn after the column, so it sits on top of it.
            Image(
                painter = painterResource(R.drawable.settings_button),
                contentDescription = "Settings",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .systemBarsPadding()
                    .padding(12.dp)
                    .size(44.dp)
                    .clickable { showSettings = true }
            )
        }
    }

    // Settings can be opened only from the lobby, but the dialog is drawn after both branches.
    if (showSettings) {
        AudioSettingsDialog(
            musicEnabled = musicEnabled,
            soundFxEnabled = soundFxEnabled,
            onMusicToggle = onMusicToggle,
            onSoundFxToggle = onSoundFxToggle,
            onDismiss = { showSettings = false }
        )
    }
}

// The lobby and GameScreen both show this panel, so the two stay alike.
@Composable
internal fun AudioSettingsDialog(
    musicEnabled: Boolean,
    soundFxEnabled: Boolean,
    onMusicToggle: (Boolean) -> Unit,
    onSoundFxToggle: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // Tapping outside the dialog, pressing back and tapping CLOSE all call onDismiss. The switches
    // only show the values passed in, so a toggle appears once the caller passes the new value
    // back.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("CLOSE", color = Gold, fontFamily = CasinoFont, fontWeight = FontWeight.Bold)
            }
        },
        // CLOSE is the only button, so the dismiss slot stays empty.
        dismissButton = ComposableSingletonsTableSelectorScreenKt.emptyDismissButton,
        title = {
            Text("AUDIO SETTINGS", fontSize = 18.sp, fontFamily = CasinoFont, fontWeight = FontWeight.Black)
        },
        text = {
            Column {
                // Each row reports its new value through its own callback, and the dialog keeps no
                // state of its own.
                AudioSwitchRow("Music", musicEnabled, onMusicToggle)
                AudioSwitchRow("Sound effects", soundFxEnabled, onSoundFxToggle)
            }
        },
        containerColor = Color(0xFF031B13),
        titleContentColor = Color(0xFFFFDC73),
        textContentColor = Color.White
    )
}

/**
 * The row is one toggleable with the Switch role, so accessibility services read it as a single
 * switch.
 */
@Composable
private fun AudioSwitchRow(label: String, checked: Boolean, onToggle: (Boolean) -> Unit) {
    // The whole row toggles, so the switch takes no clicks of its own and the label is tappable
    // too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onToggle)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label's weight pushes the switch to the end of the row.
        Text(label, modifier = Modifier.weight(1f), fontSize = 16.sp)
        Switch(checked = checked, onCheckedChange = null)
    }
}
