/*
 * Draws one blackjack table and drives a BlackjackEngine from it, turning taps into engine calls
 * and the engine's state into cards, totals, messages and buttons. Every engine call goes through
 * act. act catches a refusal, plays a sound for each count that rose, and bumps a version counter.
 * That counter both recomposes the screen and restarts an effect that, after a short pause, takes
 * the next step while the phase is one of the dealing phases. The bottom controls change with the
 * phase, so only the choices the engine allows are shown.
 */
package com.brivinex.variants.ui

import android.media.SoundPool
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivinex.variants.R
import com.brivinex.variants.game.BlackjackEngine
import com.brivinex.variants.game.Card
import com.brivinex.variants.game.GamePhase
import com.brivinex.variants.game.GameState
import com.brivinex.variants.game.HandResult
import com.brivinex.variants.game.Rank
import com.brivinex.variants.game.Suit
import com.brivinex.variants.rules.BlackjackRules
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This is the same gold value the lobby uses, applied here to messages, results and word buttons.
 */
private val Gold = Color(0xFFE7C45B)
/**
 * Used for the rank text of hearts and diamonds.
 */
private val CardRed = Color(0xFFC62828)

// Each chip's art paired with the amount it adds to the bet.
private val BetChips = listOf(
    R.drawable.bet_chip_red to 10L,
    R.drawable.bet_chip_green to 25L,
    R.drawable.bet_chip_black to 100L,
    R.drawable.bet_chip_purple to 500L,
    R.drawable.bet_chip_gold to 1000L
)

/**
 * Nothing is saved, so every visit starts a new [engine] with its own starting balance. Tests pass
 * one with preset cards.
 */
@Composable
fun GameScreen(
    rules: BlackjackRules,
    musicEnabled: Boolean,
    soundFxEnabled: Boolean,
    onMusicToggle: (Boolean) -> Unit,
    onSoundFxToggle: (Boolean) -> Unit,
    onBackToTables: () -> Unit,
    engine: BlackjackEngine = remember(rules) { BlackjackEngine(rules) },
) {
    // The context is needed to load the sound samples below.
    val context = LocalContext.current
    // This scope is tied to this screen's composition, so a coroutine launched from the SWITCH
    // button is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Everything drawn below reads this object, and only the version counter tells Compose that it
    // changed.
    val state = engine.state
    // The engine keeps plain fields, not Compose state, so every accepted engine call bumps this
    // counter to recompose the screen.
    var version by remember { mutableIntStateOf(0) }
    // The pending bet lives here, not in the engine. DEAL does not clear it, so the same stake is
    // offered again for the next round.
    var bet by remember { mutableLongStateOf(0L) }
    // A refused call's message shows in place of state.message until the engine accepts a call.
    var refusal by remember { mutableStateOf<String?>(null) }
    // While this is true the rules page replaces the whole table, but every remembered value
    // stays. Closing the page returns to the same round.
    var showRules by remember { mutableStateOf(false) }
    var showSettings by remember { mutableStateOf(false) }

    // Four streams let the sounds from a single engine call overlap instead of cutting each other
    // off.
    val soundPool = remember { SoundPool.Builder().setMaxStreams(4).build() }
    // In the order of the counts from soundCounts, so a rise in count i plays sound i.
    val soundIds = remember(soundPool) {
        // load returns each sample's id at once, and play takes those ids.
        listOf(R.raw.card_deal, R.raw.flip_card, R.raw.win, R.raw.blackjack)
            .map { soundPool.load(context, it, 1) }
    }
    DisposableEffect(soundPool) { GameSoundPoolDisposable(soundPool) }
    // A pending step may run after the toggle changed, so it reads the toggle through this holder.
    val currentSoundFxEnabled by rememberUpdatedState(soundFxEnabled)

    // The engine refuses a call with IllegalArgumentException; its message is shown and the round
    // stays as it was.
    fun act(action: () -> Unit) {
        // The counts are taken before the call, as a mutable copy so that the card count can be
        // reset below.
        val before = soundCounts(state).toMutableList()
        // startRound clears the table before its first card, so a new round counts from none.
        if (state.phase == GamePhase.BETTING || state.phase == GamePhase.ROUND_OVER) before[0] = 0
        try {
            // Exceptions other than IllegalArgumentException are not caught here and pass on to
            // the caller.
            action()
            refusal = null
        } catch (e: IllegalArgumentException) {
            refusal = e.message
            // The early return skips the sounds and the version bump. The refusal state alone
            // recomposes the screen to show the message.
            return
        }
        if (currentSoundFxEnabled) {
            // For example, a hit moves the card count from 4 to 5, so only sound 0, the deal,
            // plays. A dealer step that turns the hole card moves count 1 from 0 to 1 and plays
            // the flip.
            soundCounts(state).forEachIndexed { i, count ->
                if (count > before[i]) soundPool.play(soundIds[i], 1f, 1f, 1, 0, 1f)
            }
        }
        // The counter is bumped last, after the sounds, so the recomposition and the next
        // automatic step both see the finished call.
        version++
    }

    // Reading the counter as the key also subscribes the screen to it. Each step bumps it, which
    // restarts this effect for the next card until the phase leaves the dealing phases.
    LaunchedEffect(version) {
        // Only these three phases move on without a tap, one engine call per run. The effect sits
        // outside the rules branch, so dealing goes on while the rules page is open.
        val step: (() -> Unit)? = when (state.phase) {
            GamePhase.INITIAL_DEAL -> engine::dealNextInitialCard
            GamePhase.SPLIT_DEAL -> engine::splitDealStep
            GamePhase.DEALER_TURN -> engine::dealerStep
            else -> null
        }
        if (step != null) {
            // The pause spaces out the steps. A new version during the pause cancels this run and
            // starts one for the new phase.
            delay(350)
            // Going through act gives automatic steps the same sounds and refusal handling as
            // taps. A refused step leaves the counter unchanged, so no further step is scheduled.
            act(step)
        }
    }

    if (showRules) {
        // The back callback only clears the flag, which brings the table back.
        RulesScreen(rules, onBack = { showRules = false })
    } else {
        Box(modifier = Modifier.fillMaxSize()) {
            // The table art picked from the rules' id fills the screen behind everything and is
            // cropped to fit.
            Image(
                painter = painterResource(gameTableArt(rules.id)),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // The dealer and player areas share the height left by the fixed rows, so the
            // controls stay on screen however many cards are out.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .systemBarsPadding()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The back row shares the line with the two buttons.
                    BackToLobbyRow(Modifier.weight(1f), onBackToTables)
                    // At 66 dp wide, these image buttons come out 22 dp tall.
                    ImageButton(R.drawable.rules_button, "RULES", width = 66.dp) { showRules = true }
                    Spacer(Modifier.width(6.dp))
                    ImageButton(R.drawable.settings_button, "Settings", width = 66.dp) { showSettings = true }
                }

                // The balance sits centred on a fixed 150 by 48 dp frame.
                Box(
                    modifier = Modifier.size(width = 150.dp, height = 48.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(R.drawable.balance_frame),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.FillBounds
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Image(
                            painter = painterResource(R.drawable.balance_chip),
                            contentDescription = null,
                            modifier = Modifier.size(22.dp)
                        )
                        Spacer(Modifier.width(6.dp))
                        // The engine's balance is shown through toString, with no grouping or
                        // currency sign.
                        Text(
                            state.balance.toString(),
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Black,
                            fontFamily = CasinoFont
                        )
                    }
                }

                // Both this box and the player row have weight 1, so each takes half of the height
                // the fixed rows leave.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    CardRow(state.dealerHand.cards, hideHoleCard = state.dealerHoleCardHidden)
                }

                // A refusal takes priority over the engine's message; for example, a refused deal
                // shows its reason until the next accepted call.
                Text(
                    refusal ?: state.message,
                    color = Gold,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = CasinoFont
                )

                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each player hand gets its own column, so after a split the hands sit side by
                    // side with even spacing.
                    state.playerHands.forEachIndexed { index, playerHand ->
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // An empty spacer of the same height keeps every hand on one line.
                            if (state.phase == GamePhase.PLAYER_TURN && index == state.activeHandIndex) {
                                // The marker shows which hand the next action applies to, and only
                                // during the player's turn.
                                Image(
                                    painter = painterResource(R.drawable.active_hand_indicator),
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp)
                                )
                            } else {
                                Spacer(Modifier.height(18.dp))
                            }
                            CardRow(playerHand.hand.cards, hideHoleCard = false)
                            // The hand's value() is drawn on a 30 dp square badge.
                            Box(
                                modifier = Modifier.size(30.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.hand_total_badge),
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize()
                                )
                                Text(
                                    playerHand.hand.value().toString(),
                                    color = Color.White,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Black
                                )
                            }
                            // This is the hand's own stake from the engine, not the pending bet
                            // shown under the chips.
                            Text("BET ${playerHand.bet}", color = Color.White, fontSize = 10.sp)
                            // The result line appears only once the engine has set a result. It
                            // shows the enum name as it stands and the amount paid.
                            playerHand.result?.let {
                                Text(
                                    "${it.name} • PAID ${playerHand.payout}",
                                    color = Gold,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }

                // The chips and DEAL are shown both before the first round and after a round ends,
                // so a new bet can start at once.
                when (state.phase) {
                    GamePhase.BETTING, GamePhase.ROUND_OVER -> {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Each tap adds the chip's amount to the pending bet; for example, two
                            // reds and a green give 10 + 10 + 25 = 45. The screen sets no limit,
                            // and the engine's answer shows up at DEAL.
                            BetChips.forEach { (chip, amount) ->
                                Box(
                                    modifier = Modifier
                                        .size(52.dp)
                                        .clickable { bet += amount },
                                    contentAlignment = Alignment.Center
                                ) {
                                    Image(
                                        painter = painterResource(chip),
                                        contentDescription = null,
                                        modifier = Modifier.fillMaxSize()
                                    )
                                    Text(
                                        amount.toString(),
                                        color = Color.White,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Black
                                    )
                                }
                            }
                        }
                        Spacer(Modifier.height(6.dp))
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                "BET $bet",
                                color = Color.White,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Black,
                                fontFamily = CasinoFont
                            )
                            // CLEAR only resets the local pending bet, because the chips never
                            // touch the engine.
                            WordButton("CLEAR") { bet = 0L }
                            // The whole pending bet goes to startRound. If the engine refuses it,
                            // its message shows and the bet stays as it was.
                            ImageButton(R.drawable.deal_button, "DEAL") { act { engine.startRound(bet) } }
                        }
                    }
                    GamePhase.SWITCH_DECISION -> Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        WordButton("SWITCH") {
                            // This runs on the screen scope, so it stops if the screen leaves
                            // composition. The engine call still goes through act for sounds,
                            // refusal and the counter bump.
                            scope.launch { runSwitchDecision { act { engine.switchSecondCards() } } }
                        }
                        WordButton("KEEP") { act { engine.keepSwitchHands() } }
                    }
                    GamePhase.INSURANCE -> Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        ImageButton(R.drawable.insurance_yes_button, "YES") {
                            // Switch insures both hands at once, half the bet each.
                            act {
                                // The branch reads the rules, not the phase, to pick which
                                // insurance call to make.
                                if (rules.blackjackSwitch) {
                                    engine.chooseSwitchInsurance(true, true)
                                } else {
                                    // The insurance is half the original bet, rounded down by Long
                                    // division; a bet of 25 insures for 12.
                                    engine.takeInsurance(state.originalBet / 2)
                                }
                            }
                        }
                        // Declining uses the same call with or without Switch.
                        ImageButton(R.drawable.insurance_no_button, "NO") { act { engine.declineInsurance() } }
                    }
                    // Each button appears only when the engine's matching can check allows it, so
                    // a row may be empty.
                    GamePhase.PLAYER_TURN -> Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            if (engine.canHit()) ImageButton(R.drawable.hit_button, "HIT") { act { engine.hit() } }
                            if (engine.canStand()) ImageButton(R.drawable.stand_button, "STAND") { act { engine.stand() } }
                            if (engine.canDouble()) ImageButton(R.drawable.double_button, "DOUBLE") { act { engine.doubleDown() } }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            if (engine.canSplit()) ImageButton(R.drawable.split_button, "SPLIT") { act { engine.split() } }
                            if (engine.canSurrender()) ImageButton(R.drawable.surrender_button, "SURRENDER") { act { engine.surrender() } }
                            if (engine.canRescue()) ImageButton(R.drawable.rescue_button, "RESCUE") { act { engine.rescue() } }
                        }
                    }
                    // The dealing phases take no input; the stepping effect moves them on.
                    else -> Unit
                }
            }
        }
    }

    // The dialog is drawn after the table or rules page, so it appears over either one.
    if (showSettings) {
        AudioSettingsDialog(
            musicEnabled,
            soundFxEnabled,
            onMusicToggle,
            onSoundFxToggle,
            onDismiss = { showSettings = false }
        )
    }
}

/**
 * Cards dealt, 1 while no card is face down, wins and blackjacks. A rise in one across an engine
 * call plays its sound, so turning the hole card counts but dealing it does not.
 */
private fun soundCounts(state: GameState): List<Int> = listOf(
    state.dealerHand.size() + state.playerHands.sumOf { it.hand.size() },
    if (state.dealerHoleCardHidden) 0 else 1,
    state.playerHands.count { it.result == HandResult.WIN },
    state.playerHands.count { it.result == HandResult.BLACKJACK }
)

/**
 * Maps a rules id to its table art. Any id not listed falls back to the classic table.
 */
@DrawableRes
private fun gameTableArt(id: String): Int = when (id) {
    "vegas_strip" -> R.drawable.vegas_strip_game_table
    "atlantic_city" -> R.drawable.atlantic_city_game_table
    "european" -> R.drawable.european_game_table
    "spanish_21" -> R.drawable.spanish_21_game_table
    "blackjack_switch" -> R.drawable.blackjack_switch_game_table
    else -> R.drawable.classic_game_table
}

/**
 * Lays out a hand's cards left to right, each card overlapping the one before. While hideHoleCard
 * is set, the dealer's second card is drawn as a card back.
 */
@Composable
private fun CardRow(cards: List<Card>, hideHoleCard: Boolean) {
    // The negative spacing overlaps the cards, so split hands still fit side by side.
    Row(horizontalArrangement = Arrangement.spacedBy((-16).dp)) {
        // Each card after the first adds 44 − 16 = 28 dp, so five cards span 44 + 4 × 28 = 156 dp.
        cards.forEachIndexed { index, card ->
            // The hole card is always the dealer's second card.
            if (hideHoleCard && index == 1) {
                // The back is the same 44 by 62 dp as a face, so hiding the hole card does not
                // shift the row.
                Image(
                    painter = painterResource(R.drawable.classic_card_back),
                    contentDescription = null,
                    modifier = Modifier.size(width = 44.dp, height = 62.dp)
                )
            } else {
                PlayingCard(card)
            }
        }
    }
}

/**
 * Draws one face-up card as a white rounded tile, with art for picture cards and aces and the
 * card's displayName in the corner.
 */
@Composable
private fun PlayingCard(card: Card) {
    // Hearts and diamonds are drawn in red, and both the art and the text colour follow this flag.
    val red = card.suit == Suit.HEARTS || card.suit == Suit.DIAMONDS
    // Only J, Q, K and A have art; the other ranks are drawn as a plain face.
    val art = when (card.rank) {
        Rank.JACK -> if (red) R.drawable.card_jack_red else R.drawable.card_jack_black
        Rank.QUEEN -> if (red) R.drawable.card_queen_red else R.drawable.card_queen_black
        Rank.KING -> if (red) R.drawable.card_king_red else R.drawable.card_king_black
        Rank.ACE -> if (red) R.drawable.card_ace_red else R.drawable.card_ace_black
        else -> null
    }
    Box(
        modifier = Modifier
            .size(width = 44.dp, height = 62.dp)
            .clip(RoundedCornerShape(5.dp))
            .background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        if (art != null) {
            Image(
                painter = painterResource(art),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
        }
        // The name is drawn after the art, so it sits on top of it in the top-left corner of every
        // card.
        Text(
            card.displayName,
            modifier = Modifier.padding(3.dp),
            color = if (red) CardRed else Color.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.Black
        )
    }
}

/**
 * Draws an image that works as a button; word becomes its content description, which accessibility
 * services read. The default 96 dp width gives a height of 32 dp.
 */
@Composable
private fun ImageButton(
    @DrawableRes image: Int,
    word: String,
    width: Dp = 96.dp,
    onClick: () -> Unit
) {
    // The button art is three times as wide as it is tall.
    Image(
        painter = painterResource(image),
        contentDescription = word,
        modifier = Modifier
            .size(width = width, height = width / 3)
            .clickable(onClick = onClick),
        contentScale = ContentScale.Fit
    )
}

/**
 * For the controls that have no art: CLEAR, SWITCH and KEEP.
 */
@Composable
private fun WordButton(word: String, onClick: () -> Unit) {
    // clip comes before background and clickable, so both the fill and the touch feedback keep the
    // rounded corners. padding comes last, so the inner space is inside the clickable area.
    Text(
        word,
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(Color(0xCC02140E))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
        color = Gold,
        fontSize = 12.sp,
        fontWeight = FontWeight.Black,
        fontFamily = CasinoFont
    )
}
