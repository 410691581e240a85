/*
 * Draws the table picker as a stack: a cropped background photo, a dark gradient over it, then a
 * scrolling column with a back row, headings and three rows of two tiles. Each tile is built from
 * a TableTileData. When its rules value is present, the whole tile is clickable and passes those
 * rules to onTableSelected. When it is null, the tile is dimmed, ignores taps and shows a COMING
 * SOON badge instead of the play button. Each tile remembers its own interaction source, and that
 * pressed state drives both the shrink animation and the frame brightness.
 */
package com.brivinex.variants.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivinex.variants.R
import com.brivinex.variants.rules.BlackjackRules
import com.brivinex.variants.rules.Variants

/**
 * Gold tints only the back chevron, while Muted is the grey used for subtitles and the footer;
 * dimmed variants come from copy(alpha) rather than separate constants.
 */
private val Gold = Color(0xFFE7C45B)
private val Muted = Color(0xFFA8BBB2)
/**
 * Only the Black and Bold faces are registered, and every Text that uses this family asks for one
 * of those two weights, so each gets a matching file. Text without fontFamily falls back to the
 * default font.
 */
private val TableCasinoFont = FontFamily(
    Font(R.font.cinzel_black, weight = FontWeight.Black),
    Font(R.font.cinzel_bold, weight = FontWeight.Bold)
)

// A null rules value marks a table that can't be played yet.
private data class TableTileData(
    val title: String,
    val subtitle: String,
    @DrawableRes val artwork: Int,
    val rules: BlackjackRules?
)

/**
 * Navigation is left to the caller. The screen holds no state of its own beyond the scroll
 * position and each tile's press state, so it can be recomposed freely.
 */
@Composable
fun ChooseTableScreen(
    onTableSelected: (BlackjackRules) -> Unit,
    onBackToLobby: () -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {
        Image(
            painter = painterResource(R.drawable.lobby_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Later children of a Box paint over earlier ones, so this gradient must stay between the
        // photo and the column to darken the photo behind the text.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0xC900100B),
                            Color(0xE8031A12),
                            Color(0xFA02140E)
                        )
                    )
                )
        )

        // systemBarsPadding comes before verticalScroll so the scroll viewport stays clear of the
        // bars. The padding after the scroll applies inside the scrolled content, so it scrolls
        // along with it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BackToLobbyRow(Modifier.fillMaxWidth(), onBackToLobby)

            Spacer(Modifier.height(4.dp))
            Text(
                "CHOOSE YOUR TABLE",
                color = Color(0xFFFFDC73),
                fontSize = 22.sp,
                fontWeight = FontWeight.Black,
                fontFamily = TableCasinoFont,
                textAlign = TextAlign.Center
            )
            Text(
                "SELECT YOUR BLACKJACK GAME",
                color = Muted,
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.8.sp
            )
            Spacer(Modifier.height(14.dp))

            // TableRow takes exactly two tiles, so a seventh table needs another row or a change
            // to TableRow. The subtitles are plain labels and are not read from the rules objects.
            TableRow(
                left = TableTileData("CLASSIC", "6 DECKS • S17", R.drawable.classic_table, Variants.CLASSIC),
                right = TableTileData("VEGAS STRIP", "4 DECKS • S17", R.drawable.vegas_strip_table, Variants.VEGAS_STRIP),
                onTableSelected = onTableSelected
            )
            Spacer(Modifier.height(10.dp))
            TableRow(
                left = TableTileData("ATLANTIC CITY", "LATE SURRENDER", R.drawable.atlantic_city_table, Variants.ATLANTIC_CITY),
                right = TableTileData("EUROPEAN", "NO HOLE CARD", R.drawable.european_table, Variants.EUROPEAN),
                onTableSelected = onTableSelected
            )
            Spacer(Modifier.height(10.dp))
            TableRow(
                left = TableTileData("SPANISH 21", "SPECIAL RULES", R.drawable.spanish_21_table, Variants.SPANISH_21),
                right = TableTileData("BLACKJACK SWITCH", "TWO HANDS", R.drawable.blackjack_switch_table, Variants.BLACKJACK_SWITCH),
                onTableSelected = onTableSelected
            )
            Spacer(Modifier.height(12.dp))
            // The footer is fixed text and is shown whether or not any tile is disabled.
            Text(
                "MORE TABLES COMING SOON",
                color = Muted.copy(alpha = 0.55f),
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = TableCasinoFont
            )

            Spacer(Modifier.height(12.dp))
        }
    }
}

// GameScreen shows the same row, so it returns to the table list the same way.
@Composable
internal fun BackToLobbyRow(modifier: Modifier, onClick: () -> Unit) {
    // clip runs before clickable so the press ripple stays inside the rounded shape. padding runs
    // after it so the padded margin is tappable too.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .clickable { onClick() }
            .padding(horizontal = 4.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The chevron is a text glyph sized larger than the label so it reads as an icon without a
        // drawable.
        Text("‹", color = Gold, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        Text(
            "  BACK TO LOBBY",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = TableCasinoFont
        )
    }
}

/**
 * Both tiles get weight 1f, so each takes half of the row width minus the 8dp gap. Tiles have a
 * fixed height, so Top alignment only matters if that height changes.
 */
@Composable
private fun TableRow(
    left: TableTileData,
    right: TableTileData,
    onTableSelected: (BlackjackRules) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        TableTile(left, Modifier.weight(1f), onTableSelected)
        TableTile(right, Modifier.weight(1f), onTableSelected)
    }
}

@Composable
private fun TableTile(
    data: TableTileData,
    modifier: Modifier,
    onTableSelected: (BlackjackRules) -> Unit
) {
    // Playability comes only from the presence of rules. Title and artwork have no effect on it.
    val enabled = data.rules != null
    // remember keeps one source across recompositions. A fresh source each time would lose the
    // pressed state that collectIsPressedAsState reports.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Only playable tiles shrink. For example, a pressed CLASSIC tile scales to 0.965 and returns
    // to 1 on release.
    val pressScale = if (isPressed && enabled) 0.965f else 1f

    // indication is null, so the scale and the frame alpha are the only press feedback. The safe
    // call in the click lambda means a null rules value does nothing even if the tile were somehow
    // enabled.
    Box(
        modifier = modifier
            .height(270.dp)
            .scale(pressScale)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled
            ) { data.rules?.let(onTableSelected) }
    ) {
        // The dark panel is inset 9dp so the frame drawn later overlaps its edges instead of
        // leaving a gap.
        Box(
            Modifier
                .fillMaxSize()
                .padding(9.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Color(0xFF031B13))
        )

        // The artwork spans 22dp to 146dp from the tile top. Disabled tiles draw it at 0.52 alpha,
        // so the dark panel shows through.
        Image(
            painter = painterResource(data.artwork),
            contentDescription = data.title,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(start = 11.dp, top = 22.dp, end = 11.dp)
                .fillMaxWidth()
                .height(124.dp)
                .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp, bottomEnd = 5.dp, bottomStart = 5.dp))
                .alpha(if (enabled) 1f else 0.52f),
            contentScale = ContentScale.Crop
        )

        // This fade runs from 105dp to 163dp, covering the bottom 41dp of the artwork. It ends in
        // the same colour as the panel, so the picture melts into the card.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(start = 11.dp, top = 105.dp, end = 11.dp)
                .fillMaxWidth()
                .height(58.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            Color(0x99031B13),
                            Color(0xFF031B13)
                        )
                    )
                )
        )

        // The frame is drawn after the art and fade so it sits on top, and FillBounds stretches it
        // to whatever width the weight gives. Its alpha is 1 while pressed, 0.96 when idle and
        // 0.62 when disabled.
        Image(
            painter = painterResource(R.drawable.table_card_frame),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .alpha(if (enabled) (if (isPressed) 1f else 0.96f) else 0.62f),
            contentScale = ContentScale.FillBounds
        )

        // The text block fills the bottom 118dp of the 270dp tile, starting 152dp from the top.
        // With its 15dp top padding, content begins at 167dp, just below the fade.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(118.dp)
                .padding(start = 16.dp, top = 15.dp, end = 16.dp, bottom = 3.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The size switch compares the exact title string, so renaming that table drops it
            // back to 12sp. With maxLines 1, a longer title is cut off rather than wrapped.
            Text(
                data.title,
                color = if (enabled) Color(0xFFFFE6A0) else Color(0xFFFFE6A0).copy(alpha = 0.55f),
                fontSize = if (data.title == "BLACKJACK SWITCH") 10.sp else 12.sp,
                fontWeight = FontWeight.Black,
                fontFamily = TableCasinoFont,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
            Spacer(Modifier.height(1.dp))
            // A negative offset moves only where the subtitle is drawn, not its measured slot. The
            // spacer below is therefore still placed after the unshifted position.
            Text(
                data.subtitle,
                color = if (enabled) Muted else Muted.copy(alpha = 0.45f),
                fontSize = 8.5.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 1,
                modifier = Modifier.offset(y = (-8).dp)
            )
            Spacer(Modifier.height(1.dp))
            // The play image is decoration only. The tap is handled by the whole tile, and the
            // image's contentDescription gives screen readers the table name.
            if (enabled) {
                Image(
                    painter = painterResource(R.drawable.table_play_button),
                    contentDescription = "Play ${data.title}",
                    modifier = Modifier
                        .width(112.dp)
                        .height(36.dp)
                        .offset(y = (-12).dp),
                    contentScale = ContentScale.Fit
                )
            } else {
                // The badge is a gold gradient pill sized by its text plus 12dp of side padding,
                // raised 10dp to line up where the play button would sit.
                Box(
                    modifier = Modifier
                        .height(27.dp)
                        .offset(y = (-10).dp)
                        .clip(RoundedCornerShape(18.dp))
                        .background(
                            Brush.horizontalGradient(
                                listOf(Color(0xFF8C6718), Color(0xFFE0B33E), Color(0xFF8C6718))
                            )
                        )
                        .padding(horizontal = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "COMING SOON",
                        color = Color(0xFF211604),
                        fontSize = 7.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = TableCasinoFont
                    )
                }
            }
        }
    }
}
