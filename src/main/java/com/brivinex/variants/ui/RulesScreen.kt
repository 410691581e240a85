/*
 * Shows a read-only summary of a BlackjackRules value as a scrolling list of labeled cards, with a
 * button that calls the caller's onBack. RulesScreen reads each rule field and turns enums and
 * booleans into display strings, using when expressions and the small helpers at the end of the
 * file. It passes each pair to RuleCard, which uppercases both the label and the value. The
 * private colors and the font at the top are shared by every composable here. The only state kept
 * is the panel's scroll position and the button's pressed flag, so the screen redraws from
 * whatever rules it receives.
 */
package com.brivinex.variants.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import com.brivinex.variants.rules.DealerBlackjackLossRule
import com.brivinex.variants.rules.DealerSoft17
import com.brivinex.variants.rules.DoubleRule
import com.brivinex.variants.rules.HoleCardRule
import com.brivinex.variants.rules.PayoutRatio
import com.brivinex.variants.rules.SplitRule

/**
 * Font family built from one bundled resource. It is used for the headings, the section titles,
 * the value badges and the button label; labels, icons, the divider and the footnote use the
 * default family.
 */
private val RulesCasinoFont = FontFamily(
    Font(R.font.cinzel_bold)
)

/**
 * Colors are ARGB hex, so the first byte is alpha. For example, RulesPanel's 0xE6 is 230/255,
 * about 90% opaque, so the page background shows faintly through the panel.
 */
private val RulesBackground = Color(0xFF031B14)
private val RulesPanel = Color(0xE60A261D)
private val RulesCardTop = Color(0xFF12382B)
private val RulesCardBottom = Color(0xFF071D17)

private val RulesGold = Color(0xFFE7C45B)
private val RulesGoldBright = Color(0xFFFFE69A)
private val RulesMuted = Color(0xFFB7C7BF)
private val RulesBurgundy = Color(0xFF481421)

/**
 * Reads rules only to build text, so passing a different BlackjackRules instance recomposes the
 * whole list. onBack is called only by the bottom button; this composable does not navigate by
 * itself.
 */
@Composable
fun RulesScreen(
    rules: BlackjackRules,
    onBack: () -> Unit
) {
    // Box draws its children in order, so the gradient below is painted first and the Column lies
    // on top of it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(RulesBackground),
        contentAlignment = Alignment.TopStart
    ) {
        // This sits outside the Column and so ignores systemBarsPadding; the 230dp glow reaches up
        // under the status bar while the text stays clear of it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(230.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0xFF0B3B2A), Color.Transparent)
                    )
                )
        )

        // systemBarsPadding insets everything inside from the status and navigation bars before
        // the extra 18dp/10dp padding is added.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .padding(horizontal = 18.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Text(
                text = "RULES",
                color = RulesGold,
                fontSize = 10.sp,
                fontWeight = FontWeight.Black,
                fontFamily = RulesCasinoFont,
                letterSpacing = 2.sp
            )

            Spacer(modifier = Modifier.height(2.dp))

            // Long rule-set names wrap onto more lines and stay centered, because textAlign is
            // Center.
            Text(
                text = rules.name.uppercase(),
                color = Color.White,
                fontSize = 25.sp,
                fontWeight = FontWeight.Black,
                fontFamily = RulesCasinoFont,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(5.dp))

            CasinoDivider()

            Spacer(modifier = Modifier.height(8.dp))

            // weight(1f) gives this panel whatever height the header and the button leave, so the
            // button stays at the bottom and only this panel scrolls. Modifier order matters:
            // clip, background and border come before verticalScroll, so the frame stays still
            // while content moves. The padding after verticalScroll belongs to the scrolled
            // content, so it scrolls away with the first and last cards.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(RulesPanel)
                    .border(
                        width = 1.dp,
                        color = RulesGold.copy(alpha = 0.42f),
                        shape = RoundedCornerShape(18.dp)
                    )
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 11.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Section titles only group cards visually; they carry no data.
                RulesSectionTitle("TABLE RULES")

                RuleCard(
                    icon = "♠",
                    label = "Decks",
                    value = rules.decks.toString()
                )

                RuleCard(
                    icon = "★",
                    label = "Blackjack",
                    value = payoutText(rules.blackjackPayout)
                )

                // A when used as an expression over an enum must cover every constant, so a new
                // DealerSoft17 value will not compile until it gets a string here. The same holds
                // for the other enum-based cards.
                RuleCard(
                    icon = "♣",
                    label = "Dealer Soft 17",
                    value = when (rules.dealerSoft17) {
                        DealerSoft17.STAND -> "Stand"
                        DealerSoft17.HIT -> "Hit"
                    }
                )

                RuleCard(
                    icon = "♦",
                    label = "Dealer Hole Card",
                    value = when (rules.holeCardRule) {
                        HoleCardRule.PEEK -> "Yes • Peek"
                        HoleCardRule.NO_HOLE_CARD -> "No"
                    }
                )

                Spacer(modifier = Modifier.height(9.dp))

                RulesSectionTitle("PLAYER OPTIONS")

                RuleCard(
                    icon = "◆",
                    label = "Double",
                    value = when (rules.doubleRule) {
                        DoubleRule.HARD_9_TO_11 -> "Hard 9–11"
                        DoubleRule.ANY_TWO -> "Any first 2 cards"
                        // The mixed casing of these strings has no visible effect, because
                        // RuleCard uppercases every value before drawing it.
                        DoubleRule.ANY_NUMBER -> "DOUBLE ON 2+ CARDS"
                    }
                )

                RuleCard(
                    icon = "◆",
                    label = "Double After Split",
                    value = yesNo(rules.doubleAfterSplit)
                )

                RuleCard(
                    icon = "♠",
                    label = "Split",
                    value = when (rules.splitRule) {
                        SplitRule.SAME_RANK -> "Same rank"
                        SplitRule.SAME_VALUE -> "Same value"
                    }
                )

                RuleCard(
                    icon = "♥",
                    label = "Insurance",
                    value = yesNo(rules.insuranceAllowed)
                )

                // Printed as the raw integer, with no bounds check or formatting.
                RuleCard(
                    icon = "♣",
                    label = "Maximum Hands",
                    value = rules.maxHandsAfterSplit.toString()
                )

                RuleCard(
                    icon = "♦",
                    label = "Resplit Aces",
                    value = yesNo(rules.resplitAces)
                )

                RuleCard(
                    icon = "♠",
                    label = "Hit Split Aces",
                    value = yesNo(rules.hitSplitAces)
                )

                RuleCard(
                    icon = "⚑",
                    label = "Late Surrender",
                    value = yesNo(rules.lateSurrender)
                )

                Spacer(modifier = Modifier.height(9.dp))

                RulesSectionTitle("DEALER BLACKJACK")

                // This card combines two fields, holeCardRule and dealerBlackjackLossRule; see
                // dealerBlackjackText for which one wins.
                RuleCard(
                    icon = "★",
                    label = "Dealer Blackjack",
                    value = dealerBlackjackText(rules)
                )

                Spacer(modifier = Modifier.height(8.dp))

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.Black.copy(alpha = 0.22f))
                        .padding(horizontal = 13.dp, vertical = 10.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Only the blackjack payout comes from rules; the insurance sentence is fixed
                    // and shows even when insuranceAllowed is false.
                    Text(
                        text =
                            "Blackjack pays ${payoutText(rules.blackjackPayout)}. " +
                                    "Insurance, when offered, pays 2:1.",
                        modifier = Modifier.fillMaxWidth(),
                        color = RulesMuted,
                        fontSize = 10.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 15.sp
                    )
                }

                Spacer(modifier = Modifier.height(3.dp))
            }

            Spacer(modifier = Modifier.height(7.dp))

            // Placed outside the scrolling panel, so it is always visible however long the list
            // gets.
            BackToTableButton(
                onClick = onBack
            )

            Spacer(modifier = Modifier.height(2.dp))
        }
    }
}

/**
 * Two 56dp gold hairlines around a row of suit symbols. The left line fades from transparent to
 * gold and the right from gold to transparent, so the bright ends meet the symbols.
 */
@Composable
private fun CasinoDivider() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .width(56.dp)
                .height(1.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color.Transparent,
                            RulesGold
                        )
                    )
                )
        )

        Text(
            text = "  ♠  ♥  ♣  ♦  ",
            color = RulesGoldBright,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )

        Box(
            modifier = Modifier
                .width(56.dp)
                .height(1.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            RulesGold,
                            Color.Transparent
                        )
                    )
                )
        )
    }
}

/**
 * Draws a small gold heading followed by a rule line. weight(1f) makes the line fill whatever
 * width the title text leaves in the row.
 */
@Composable
private fun RulesSectionTitle(title: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 4.dp, end = 4.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            color = RulesGold,
            fontSize = 9.sp,
            fontWeight = FontWeight.Black,
            fontFamily = RulesCasinoFont,
            letterSpacing = 1.3.sp
        )

        Spacer(modifier = Modifier.width(9.dp))

        Box(
            modifier = Modifier
                .weight(1f)
                .height(1.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            RulesGold.copy(alpha = 0.55f),
                            Color.Transparent
                        )
                    )
                )
        )
    }
}

/**
 * Lays out one rule as a fixed 28dp icon tile, a label that takes the leftover width, and a value
 * badge sized to its text. Because the badge is measured first and the label gets the rest, a long
 * value widens the badge and squeezes the label, which then wraps. Both label and value are
 * uppercased here, so callers may pass any casing.
 */
@Composable
private fun RuleCard(
    icon: String,
    label: String,
    value: String
) {
    // The vertical padding comes before clip and background, so the 3dp lies outside the rounded
    // card and spaces neighboring cards 6dp apart. The final padding, after border, is inner
    // spacing around the content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .clip(RoundedCornerShape(11.dp))
            .background(
                Brush.verticalGradient(
                    colors = listOf(RulesCardTop, RulesCardBottom)
                )
            )
            .border(
                width = 1.dp,
                color = RulesGold.copy(alpha = 0.24f),
                shape = RoundedCornerShape(11.dp)
            )
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(28.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.Black.copy(alpha = 0.23f))
                .border(
                    width = 1.dp,
                    color = RulesGold.copy(alpha = 0.42f),
                    shape = RoundedCornerShape(8.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = icon,
                color = RulesGoldBright,
                fontSize = 13.sp,
                fontWeight = FontWeight.Black
            )
        }

        Spacer(modifier = Modifier.width(9.dp))

        Text(
            text = label.uppercase(),
            modifier = Modifier.weight(1f),
            color = RulesMuted,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.width(8.dp))

        // The badge has no width modifier, so it wraps its text. Its gradient runs dark, burgundy,
        // dark across, and the 0.55-alpha border is brighter than the card's 0.24 border.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(9.dp))
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color(0xFF351018),
                            RulesBurgundy,
                            Color(0xFF351018)
                        )
                    )
                )
                .border(
                    width = 1.dp,
                    color = RulesGold.copy(alpha = 0.55f),
                    shape = RoundedCornerShape(9.dp)
                )
                .padding(horizontal = 10.dp, vertical = 5.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = value.uppercase(),
                color = RulesGoldBright,
                fontSize = 9.sp,
                fontFamily = RulesCasinoFont,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * One MutableInteractionSource feeds both clickable and collectIsPressedAsState, so the pressed
 * flag tracks real touches on this Box. remember keeps that same source across recompositions; a
 * new one each time would lose the press state. With indication set to null there is no ripple, so
 * the 0.96 scale is the only press feedback.
 */
@Composable
private fun BackToTableButton(
    onClick: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()

    Box(
        modifier = Modifier
            .width(205.dp)
            .height(68.dp)
            .scale(if (pressed) 0.96f else 1.0f)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // FillBounds stretches the artwork to exactly 205x68dp whatever its aspect ratio.
        // contentDescription is null, so accessibility services read the Text label instead.
        Image(
            painter = painterResource(R.drawable.back_to_table_button),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )

        // The Box centers the padded text, so the 25dp start padding moves the visible label about
        // 12.5dp right of center, and the 1dp bottom padding raises it about 0.5dp.
        Text(
            text = "BACK TO TABLE",
            modifier = Modifier.padding(
                start = 25.dp,
                bottom = 1.dp
            ),
            color = RulesGoldBright,
            fontSize = 12.sp,
            fontFamily = RulesCasinoFont,
            fontWeight = FontWeight.Black,
            letterSpacing = 0.4.sp
        )
    }
}

private fun yesNo(value: Boolean): String {
    return if (value) "Yes" else "No"
}

/**
 * Prints the ratio exactly as stored, without reducing it: numerator 3 and denominator 2 give
 * "3:2", and 6 and 4 would give "6:4".
 */
private fun payoutText(payout: PayoutRatio): String {
    return "${payout.numerator}:${payout.denominator}"
}

/**
 * The branches are checked in order, so PEEK wins whatever the loss rule is. PEEK with
 * ORIGINAL_BET_ONLY gives "Peek before play". NO_HOLE_CARD with ORIGINAL_BET_ONLY gives "Original
 * bet only". NO_HOLE_CARD with any other loss rule gives "All wagers lose".
 */
private fun dealerBlackjackText(rules: BlackjackRules): String {
    return when {
        rules.holeCardRule == HoleCardRule.PEEK -> "Peek before play"
        rules.dealerBlackjackLossRule == DealerBlackjackLossRule.ORIGINAL_BET_ONLY -> "Original bet only"
        else -> "All wagers lose"
    }
}
