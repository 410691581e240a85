/*
 * Runs one round of blackjack, with its rule variants, as a state machine. Each public call does
 * one step and then leaves its result in the shared GameState. startRound takes the stake, and
 * dealNextInitialCard then deals one opening card per call until evaluateInitialDeal sends the
 * round to insurance, the Switch decision, a dealer peek, an immediate natural payout or the
 * player turn. Player actions work on the active hand and move on through advanceToNextHand. Split
 * hands get their second cards from repeated splitDealStep calls. Once no hand is ACTIVE,
 * dealerStep is called repeatedly to reveal, hit and settle, and every payout, stake included, is
 * credited to state.balance, from which each wager was debited when it was placed.
 */
package com.brivinex.variants.game

import com.brivinex.variants.rules.BlackjackRules
import com.brivinex.variants.rules.DealerBlackjackLossRule
import com.brivinex.variants.rules.DealerSoft17
import com.brivinex.variants.rules.DoubleRule
import com.brivinex.variants.rules.HoleCardRule
import com.brivinex.variants.rules.SplitRule

/**
 * The shoe is built once from rules.decks, rules.spanishDeck and the optional presetCards, and is
 * only reset inside startRound.
 */
class BlackjackEngine(
    val rules: BlackjackRules,
    startingBalance: Long = 20000L,
    presetCards: List<Card>? = null,
) {
    /**
     * Public and mutated only through this engine's methods; callers read phase, hands, balance
     * and message from it after each call.
     */
    val state = GameState(rules, balance = startingBalance)
    private var shoe = Shoe(rules.decks, presetCards, rules.spanishDeck)

    /**
     * Only the first player card is dealt here; the remaining opening cards each need a
     * dealNextInitialCard call.
     */
    fun startRound(bet: Long) {
        require(state.phase == GamePhase.BETTING || state.phase == GamePhase.ROUND_OVER) { "Round already in progress" }
        require(bet > 0) { "Bet must be greater than zero" }
        // In Blackjack Switch both opening hands carry the full bet, so a bet of 500 needs 1000 of
        // balance.
        val totalBetRequired = if (rules.blackjackSwitch) bet * 2 else bet
        require(totalBetRequired <= state.balance) { "Insufficient balance" }
        // Reshuffles when under a quarter of the shoe is left: with 312 cards, 77 remaining gives
        // 308 < 312 and resets, while 78 gives 312 and does not.
        if (shoe.remainingCards() * 4 < shoe.totalCards()) shoe.reset()

        // This must run before the new round's fields are set, because it clears originalBet,
        // hands, insurance and the hole-card flag.
        resetRound()
        state.originalBet = bet
        state.balance -= totalBetRequired
        val firstHand = PlayerHand(bet = bet)
        state.playerHands += firstHand
        if (rules.blackjackSwitch) {
            state.playerHands += PlayerHand(bet = bet)
        }
        state.phase = GamePhase.INITIAL_DEAL
        firstHand.hand.add(shoe.draw())
        state.message = "Dealing"
    }

    /**
     * Deals exactly one card per call, and chooses the target by the hand sizes so far. With
     * Switch, the order after startRound is: second hand, dealer up card, first hand, second hand,
     * then a hidden hole card, whatever holeCardRule is. Without Switch, the order is: dealer up
     * card, player, then a hidden hole card only under PEEK. When every card is out, a further
     * call is still needed: it moves to SWITCH_DECISION or evaluates the deal.
     */
    fun dealNextInitialCard() {
        require(state.phase == GamePhase.INITIAL_DEAL) { "Initial deal is not active" }

        if (rules.blackjackSwitch) {
            require(state.playerHands.size == 2) { "Blackjack Switch requires two opening hands" }
            val firstHand = state.playerHands[0]
            val secondHand = state.playerHands[1]

            if (secondHand.hand.size() == 0) {
                secondHand.hand.add(shoe.draw())
                return
            }
            if (state.dealerHand.size() == 0) {
                state.dealerHand.add(shoe.draw())
                return
            }
            if (firstHand.hand.size() == 1) {
                firstHand.hand.add(shoe.draw())
                return
            }
            if (secondHand.hand.size() == 1) {
                secondHand.hand.add(shoe.draw())
                return
            }
            if (state.dealerHand.size() == 1) {
                state.dealerHand.add(shoe.draw())
                state.dealerHoleCardHidden = true
                return
            }

            // Naturals, insurance and peek are not checked yet; keepSwitchHands or
            // switchSecondCards runs evaluateInitialDeal once the player decides.
            state.phase = GamePhase.SWITCH_DECISION
            state.message = "Switch or keep"
            return
        }

        val playerHand = state.playerHands.first()
        if (state.dealerHand.size() == 0) {
            state.dealerHand.add(shoe.draw())
            return
        }
        if (playerHand.hand.size() == 1) {
            playerHand.hand.add(shoe.draw())
            return
        }
        // Under any other hole-card rule the dealer stays at one card here; for NO_HOLE_CARD,
        // dealerStep draws the second card during the dealer turn.
        if (rules.holeCardRule == HoleCardRule.PEEK && state.dealerHand.size() == 1) {
            state.dealerHand.add(shoe.draw())
            state.dealerHoleCardHidden = true
            return
        }

        evaluateInitialDeal()
    }

    /**
     * Returns true as soon as every opening card is out, even though the phase is still
     * INITIAL_DEAL; one more dealNextInitialCard call is what moves the round on. Outside
     * INITIAL_DEAL it is always true.
     */
    fun initialDealComplete(): Boolean {
        if (state.phase != GamePhase.INITIAL_DEAL) return true
        return if (rules.blackjackSwitch) {
            state.playerHands.size == 2 &&
                state.playerHands.all { it.hand.size() >= 2 } &&
                state.dealerHand.size() >= 2
        } else {
            val playerHand = state.playerHands.firstOrNull() ?: return false
            playerHand.hand.size() >= 2 &&
                state.dealerHand.size() >= 1 &&
                (rules.holeCardRule != HoleCardRule.PEEK || state.dealerHand.size() >= 2)
        }
    }

    fun canChooseSwitch(): Boolean {
        if (!rules.blackjackSwitch) return false
        if (state.phase != GamePhase.SWITCH_DECISION) return false
        if (state.playerHands.size != 2) return false
        return state.playerHands.all { it.hand.size() == 2 }
    }

    fun keepSwitchHands() {
        require(canChooseSwitch()) { "Switch decision is not available" }
        state.activeHandIndex = 0
        evaluateInitialDeal()
    }

    /**
     * Swaps the two second cards: hands [A, B] and [C, D] become [A, D] and [C, B]. The copies are
     * taken before clear so that the reads below do not depend on the live card lists.
     */
    fun switchSecondCards() {
        require(canChooseSwitch()) { "Switch decision is not available" }
        val firstHand = state.playerHands[0]
        val secondHand = state.playerHands[1]
        val firstCards = firstHand.hand.cards.toMutableList()
        val secondCards = secondHand.hand.cards.toMutableList()

        firstHand.hand.clear()
        firstHand.hand.add(firstCards[0])
        firstHand.hand.add(secondCards[1])
        secondHand.hand.clear()
        secondHand.hand.add(secondCards[0])
        secondHand.hand.add(firstCards[1])
        // Marked hands can no longer count as naturals in isNaturalBlackjack, so a two-card 21
        // made by switching plays as an ordinary 21.
        firstHand.switchedOpeningCards = true
        secondHand.switchedOpeningCards = true

        state.activeHandIndex = 0
        evaluateInitialDeal()
    }

    /**
     * Split hands never count as naturals, and neither do switched hands under Blackjack Switch;
     * otherwise Hand.isBlackjack decides.
     */
    private fun isNaturalBlackjack(playerHand: PlayerHand): Boolean {
        if (playerHand.fromSplit) return false
        if (rules.blackjackSwitch && playerHand.switchedOpeningCards) return false
        return playerHand.hand.isBlackjack()
    }

    /**
     * Nothing is paid here. Natural hands get BLACKJACK status and any other 21 gets STANDING, so
     * neither stays ACTIVE for play. The natural is paid later, through isNaturalBlackjack in
     * settleNormalHands or settleDealerBlackjack.
     */
    private fun prepareBlackjackSwitchHands() {
        require(rules.blackjackSwitch) { "Switch hand preparation requires Blackjack Switch" }
        state.playerHands.forEach { playerHand ->
            when {
                isNaturalBlackjack(playerHand) -> playerHand.status = HandStatus.BLACKJACK
                playerHand.hand.value() == 21 -> playerHand.status = HandStatus.STANDING
            }
        }
    }

    /**
     * The order of checks matters. Insurance comes first for an ace up card, whatever the
     * hole-card rule. Then a peek may end the round on a dealer blackjack. Only after that are
     * Switch hands prepared or a single-hand natural paid.
     */
    private fun evaluateInitialDeal() {
        val playerHand = state.playerHands.first()
        if (rules.insuranceAllowed && dealerUpCard().rank == Rank.ACE) {
            state.phase = GamePhase.INSURANCE
            state.message = "Insurance available"
            return
        }

        // The peek here covers a ten-valued up card, and an ace up card when insurance is not
        // allowed. An ace up card with insurance allowed has already taken the insurance path above.
        if (rules.holeCardRule == HoleCardRule.PEEK && dealerShouldPeek() && state.dealerHand.isBlackjack()) {
            state.dealerHoleCardHidden = false
            settleDealerBlackjack()
            return
        }

        if (rules.blackjackSwitch) {
            prepareBlackjackSwitchHands()
            state.activeHandIndex = 0
            state.phase = GamePhase.PLAYER_TURN
            state.message = "Player turn"
            moveToFirstPlayableHand()
            return
        }

        if (isNaturalBlackjack(playerHand)) {
            // With no hole card the dealer might still reach blackjack, so the natural waits for
            // dealerStep. Otherwise the dealer has not shown blackjack at this point and the
            // natural is paid at once.
            if (rules.holeCardRule == HoleCardRule.NO_HOLE_CARD) {
                state.phase = GamePhase.DEALER_TURN
                playDealer()
            } else {
                settlePlayerBlackjack(playerHand)
                finishRound()
            }
            return
        }

        state.phase = GamePhase.PLAYER_TURN
        state.message = "Player turn"
    }

    fun chooseSwitchInsurance(insureFirstHand: Boolean, insureSecondHand: Boolean) {
        require(rules.blackjackSwitch) { "Switch insurance requires Blackjack Switch" }
        require(state.phase == GamePhase.INSURANCE) { "Insurance is not available" }
        require(state.playerHands.size == 2) { "Blackjack Switch requires two opening hands" }
        // Each insured hand costs half the original bet, rounded down: a bet of 25 gives 12 per
        // hand, 24 for both. The stake is stored on each hand, and the Switch branch of
        // resolveInsurance reads it from there.
        val maxInsuranceEach = state.originalBet / 2
        val firstInsurance = if (insureFirstHand) maxInsuranceEach else 0L
        val secondInsurance = if (insureSecondHand) maxInsuranceEach else 0L
        val totalInsurance = firstInsurance + secondInsurance
        require(totalInsurance <= state.balance) { "Insufficient balance" }

        state.balance -= totalInsurance
        state.playerHands[0].insuranceBet = firstInsurance
        state.playerHands[1].insuranceBet = secondInsurance
        resolvePeekAfterInsurance()
    }

    fun declineInsurance() {
        require(state.phase == GamePhase.INSURANCE) { "Insurance is not available" }
        state.insuranceBet = 0L
        resolvePeekAfterInsurance()
    }

    /**
     * The amount must lie between 1 and originalBet / 2. For an original bet of 1 that range is
     * empty, so only declining is possible.
     */
    fun takeInsurance(amount: Long) {
        require(state.phase == GamePhase.INSURANCE) { "Insurance is not available" }
        val maxInsurance = state.originalBet / 2
        require(amount > 0) { "Insurance must be greater than zero" }
        require(amount <= maxInsurance) { "Insurance cannot exceed half the original bet" }
        require(amount <= state.balance) { "Insufficient balance" }

        state.balance -= amount
        state.insuranceBet = amount
        resolvePeekAfterInsurance()
    }

    /**
     * Under PEEK the hole card is checked right away: a dealer blackjack settles everything,
     * including insurance, and otherwise the insurance is lost on the spot. Under other rules the
     * insurance stays in state until dealerStep resolves it once the dealer's hand is known.
     */
    private fun resolvePeekAfterInsurance() {
        val playerHand = state.playerHands.first()
        if (rules.holeCardRule == HoleCardRule.PEEK) {
            if (state.dealerHand.isBlackjack()) {
                state.dealerHoleCardHidden = false
                settleDealerBlackjack()
            } else {
                resolveInsurance(false)
                if (rules.blackjackSwitch) {
                    prepareBlackjackSwitchHands()
                    state.activeHandIndex = 0
                    state.phase = GamePhase.PLAYER_TURN
                    state.message = "Player turn"
                    moveToFirstPlayableHand()
                } else if (isNaturalBlackjack(playerHand)) {
                    settlePlayerBlackjack(playerHand)
                    finishRound()
                } else {
                    state.phase = GamePhase.PLAYER_TURN
                    state.message = "Player turn"
                }
            }
            return
        }

        // A single-hand natural without a peek goes straight to the dealer turn, which may still
        // produce a dealer blackjack that pushes it.
        if (!playerHand.fromSplit && playerHand.hand.isBlackjack()) {
            state.phase = GamePhase.DEALER_TURN
            playDealer()
        } else {
            state.phase = GamePhase.PLAYER_TURN
            state.message = "Player turn"
        }
    }

    /**
     * Reaching exactly 21 stands the hand automatically, and busting marks it BUST. Either way
     * play moves to the next ACTIVE hand, or to the dealer once none is left.
     */
    fun hit() {
        requirePlayerTurn()
        val playerHand = activeHand()
        require(canHit(playerHand)) { "Hit is not allowed" }

        playerHand.hand.add(shoe.draw())
        if (playerHand.hand.isBust()) {
            playerHand.status = HandStatus.BUST
            advanceToNextHand()
        } else if (playerHand.hand.value() == 21) {
            playerHand.status = HandStatus.STANDING
            advanceToNextHand()
        }
    }

    fun stand() {
        requirePlayerTurn()
        val playerHand = activeHand()
        // Clearing this flag means standing accepts a Spanish 21 double-down card instead of
        // rescuing the hand.
        playerHand.awaitingDoubleDecision = false
        playerHand.status = HandStatus.STANDING
        advanceToNextHand()
    }

    /**
     * Doubling debits one more stake and then doubles the hand's bet: bet 100 takes 100 more from
     * the balance and becomes 200.
     */
    fun doubleDown() {
        requirePlayerTurn()
        val playerHand = activeHand()
        require(canDouble(playerHand)) { "Double is not allowed" }
        require(state.balance >= playerHand.bet) { "Insufficient balance" }

        state.balance -= playerHand.bet
        playerHand.bet *= 2
        playerHand.doubled = true
        playerHand.hand.add(shoe.draw())

        if (playerHand.hand.isBust()) {
            playerHand.awaitingDoubleDecision = false
            playerHand.status = HandStatus.BUST
            advanceToNextHand()
        } else if (rules.spanishDeck) {
            playerHand.awaitingDoubleDecision = true
            playerHand.status = HandStatus.ACTIVE
        } else {
            playerHand.awaitingDoubleDecision = false
            playerHand.status = HandStatus.STANDING
            advanceToNextHand()
        }
    }

    fun canRescue(playerHand: PlayerHand = activeHand()): Boolean {
        if (!rules.spanishDeck) return false
        if (state.phase != GamePhase.PLAYER_TURN) return false
        // Compared by identity, so only the current active hand object can be rescued, even when
        // another hand holds equal data.
        if (state.activeHand !== playerHand) return false
        if (playerHand.status != HandStatus.ACTIVE) return false
        if (!playerHand.doubled) return false
        if (!playerHand.awaitingDoubleDecision) return false
        return !playerHand.hand.isBust()
    }

    fun rescue() {
        requirePlayerTurn()
        val playerHand = activeHand()
        require(canRescue(playerHand)) { "Rescue is not allowed" }

        // Half of the doubled bet comes back: a bet doubled from 100 to 200 refunds 100. FINISHED
        // plus RESCUE makes startDealerTurn and settleNormalHands leave the hand alone.
        val rescueRefund = playerHand.bet / 2
        state.balance += rescueRefund
        playerHand.payout = rescueRefund
        playerHand.result = HandResult.RESCUE
        playerHand.awaitingDoubleDecision = false
        playerHand.status = HandStatus.FINISHED
        advanceToNextHand()
    }

    fun split() {
        requirePlayerTurn()
        val hand = activeHand()
        require(canSplit(hand)) { "Split is not allowed" }
        require(state.balance >= hand.bet) { "Insufficient balance" }

        val cards = hand.hand.cards
        state.balance -= hand.bet
        // This is true only for an actual pair of aces; a SAME_VALUE split such as ten and king
        // gives false.
        val splittingAces = cards[0].rank == Rank.ACE && cards[1].rank == Rank.ACE
        // Each new hand carries the full bet. The old stake carries over to one of them, and only
        // one extra bet is debited above.
        val first = PlayerHand(bet = hand.bet, fromSplit = true, fromSplitAces = splittingAces, splitDepth = hand.splitDepth + 1)
        val second = PlayerHand(bet = hand.bet, fromSplit = true, fromSplitAces = splittingAces, splitDepth = hand.splitDepth + 1)
        first.hand.add(cards[0])
        second.hand.add(cards[1])

        // Inserting second and then first at the same index leaves first at index and second at
        // index + 1, where the old pair hand was.
        val index = state.activeHandIndex
        state.playerHands.removeAt(index)
        state.playerHands.add(index, second)
        state.playerHands.add(index, first)
        // These fields carry split-deal progress across the splitDealStep calls that follow.
        splitDealStartIndex = index
        splitDealStep = 0
        splitDealAces = splittingAces
        state.activeHandIndex = index
        state.phase = GamePhase.SPLIT_DEAL
        state.message = "Splitting"
    }

    /**
     * Needs three calls in SPLIT_DEAL: the first draws to the first split hand, the second to the
     * second, and the third locks split aces if needed and returns to the player turn.
     */
    fun splitDealStep() {
        require(state.phase == GamePhase.SPLIT_DEAL) { "Split deal is not active" }
        val index = splitDealStartIndex
        require(index >= 0) { "Split deal index is invalid" }
        require(index + 1 < state.playerHands.size) { "Split hands are missing" }

        val first = state.playerHands[index]
        val second = state.playerHands[index + 1]

        when (splitDealStep) {
            0 -> {
                first.hand.add(shoe.draw())
                splitDealStep = 1
                state.message = "Split first hand"
            }
            1 -> {
                second.hand.add(shoe.draw())
                splitDealStep = 2
                state.message = "Split second hand"
            }
            else -> {
                // Split-ace hands stand once they have two cards unless hitting split aces is
                // allowed; lockSplitAceHandIfNeeded keeps a new ace pair open for resplitting.
                if (splitDealAces && !rules.hitSplitAces) {
                    lockSplitAceHandIfNeeded(first)
                    lockSplitAceHandIfNeeded(second)
                }
                state.activeHandIndex = index
                splitDealStartIndex = -1
                splitDealStep = 0
                splitDealAces = false
                state.phase = GamePhase.PLAYER_TURN
                state.message = "Player turn"
                // The scan starts at index itself, so if both split hands are locked, play moves
                // past them, or to the dealer.
                moveToFirstPlayableHand()
            }
        }
    }

    fun surrender() {
        requirePlayerTurn()
        val playerHand = activeHand()
        require(canSurrender(playerHand)) { "Surrender is not allowed" }
        playerHand.status = HandStatus.SURRENDERED
        playerHand.result = HandResult.SURRENDER
        // Half the bet comes back, rounded down: a bet of 100 refunds 50, and a bet of 25 refunds
        // 12.
        playerHand.payout = playerHand.bet / 2
        state.balance += playerHand.payout
        advanceToNextHand()
    }

    /**
     * Split-ace hands without hitSplitAces may draw only while under two cards, which after the
     * split deal means they can never hit.
     */
    fun canHit(playerHand: PlayerHand = activeHand()): Boolean =
        playerHand.status == HandStatus.ACTIVE &&
            !playerHand.awaitingDoubleDecision &&
            !playerHand.hand.isBust() &&
            playerHand.hand.value() < 21 &&
            (!playerHand.fromSplitAces || rules.hitSplitAces || playerHand.hand.size() < 2)

    fun canStand(playerHand: PlayerHand = activeHand()): Boolean =
        playerHand.status == HandStatus.ACTIVE

    /**
     * The two size checks split by rule. Under ANY_NUMBER, any hand of two or more cards below 21
     * may double, a three-card 15 for example. Every other rule needs exactly two cards. The
     * balance check covers the extra stake that doubleDown debits.
     */
    fun canDouble(playerHand: PlayerHand = activeHand()): Boolean =
        playerHand.status == HandStatus.ACTIVE &&
            !playerHand.awaitingDoubleDecision &&
            (rules.doubleRule == DoubleRule.ANY_NUMBER || playerHand.hand.size() == 2) &&
            (rules.doubleRule != DoubleRule.ANY_NUMBER || playerHand.hand.size() >= 2) &&
            (!playerHand.fromSplit || rules.doubleAfterSplit) &&
            (!playerHand.fromSplitAces || rules.hitSplitAces) &&
            state.balance >= playerHand.bet &&
            when (rules.doubleRule) {
                DoubleRule.ANY_TWO -> true
                DoubleRule.ANY_NUMBER -> playerHand.hand.value() < 21
                // Only hard totals of 9 to 11 qualify, for example 5 and 5. A hand that
                // Hand.isSoft reports as soft is refused even inside that range.
                DoubleRule.HARD_9_TO_11 -> !playerHand.hand.isSoft() && playerHand.hand.value() in 9..11
            }

    fun canSplit(playerHand: PlayerHand = activeHand()): Boolean {
        if (playerHand.status != HandStatus.ACTIVE) return false
        if (playerHand.awaitingDoubleDecision) return false
        if (playerHand.hand.size() != 2) return false
        // Counts every hand in the round. With a limit of 4, three hands may still split to four.
        // Under Switch the two opening hands already fill two of the slots.
        if (state.playerHands.size >= rules.maxHandsAfterSplit) return false
        if (state.balance < playerHand.bet) return false
        val cards = playerHand.hand.cards
        val canPair = when (rules.splitRule) {
            SplitRule.SAME_RANK -> cards[0].rank == cards[1].rank
            SplitRule.SAME_VALUE -> cards[0].rank.blackjackValue == cards[1].rank.blackjackValue
        }
        if (!canPair) return false
        // Only a hand that itself came from split aces is checked against resplitAces; a first ace
        // pair may always split.
        if (cards[0].rank == Rank.ACE && playerHand.fromSplitAces && !rules.resplitAces) return false
        return true
    }

    fun canSurrender(playerHand: PlayerHand = activeHand()): Boolean =
        rules.lateSurrender &&
            !playerHand.fromSplit &&
            playerHand.hand.size() == 2 &&
            !playerHand.awaitingDoubleDecision &&
            playerHand.status == HandStatus.ACTIVE

    /**
     * Scans only past the current index, so hands already played are never revisited. When no
     * later hand is ACTIVE, the dealer's turn starts.
     */
    private fun advanceToNextHand() {
        for (index in state.activeHandIndex + 1 until state.playerHands.size) {
            if (state.playerHands[index].status == HandStatus.ACTIVE) {
                state.activeHandIndex = index
                return
            }
        }
        startDealerTurn()
    }

    private fun moveToFirstPlayableHand() {
        for (index in state.activeHandIndex until state.playerHands.size) {
            if (state.playerHands[index].status == HandStatus.ACTIVE) {
                state.activeHandIndex = index
                return
            }
        }
        startDealerTurn()
    }

    private fun startDealerTurn() {
        // The dealer needs to play only if some hand is not already decided. Bust, surrendered and
        // rescued hands are decided, so a round of only those ends without revealing the dealer's
        // cards.
        val needsDealerTurn = state.playerHands.any { hand ->
            hand.status != HandStatus.BUST &&
                hand.status != HandStatus.SURRENDERED &&
                (hand.status != HandStatus.FINISHED || hand.result != HandResult.RESCUE)
        }
        if (!needsDealerTurn) {
            finishRound()
            return
        }
        state.phase = GamePhase.DEALER_TURN
        state.message = "Dealer turn"
    }

    /**
     * Does one dealer action per call, in this priority: draw the no-hole-card second card, reveal
     * a hidden hole card, settle a dealer blackjack, hit, or stand and settle. The caller repeats
     * until ROUND_OVER.
     */
    fun dealerStep() {
        require(state.phase == GamePhase.DEALER_TURN) { "Dealer turn is not active" }

        if (rules.holeCardRule == HoleCardRule.NO_HOLE_CARD && state.dealerHand.size() == 1) {
            state.dealerHand.add(shoe.draw())
            state.message = "Dealer reveals"
            return
        }

        if (state.dealerHoleCardHidden) {
            state.dealerHoleCardHidden = false
            state.message = "Dealer reveals"
            return
        }

        if (state.dealerHand.isBlackjack()) {
            resolveInsurance(dealerBlackjack = true)
            settleDealerBlackjack()
            return
        }

        // Repeated calls are harmless, because resolveInsurance zeroes the stakes after the first
        // payout or loss.
        resolveInsurance(dealerBlackjack = false)
        if (dealerMustHit()) {
            state.dealerHand.add(shoe.draw())
            state.message = "Dealer hits"
        } else {
            state.message = "Dealer stands"
            settleNormalHands()
            finishRound()
        }
    }

    /**
     * This only sets the phase and message; the dealer's actual play happens through dealerStep
     * calls.
     */
    private fun playDealer() {
        if (state.phase != GamePhase.DEALER_TURN) {
            state.phase = GamePhase.DEALER_TURN
        }
        state.message = "Dealer turn"
    }

    /**
     * The dealer hits below 17 and stands above it. At exactly 17, a soft total (ace and six) hits
     * only under DealerSoft17.HIT, and a hard 10 and 7 always stands.
     */
    private fun dealerMustHit(): Boolean {
        val value = state.dealerHand.value()
        if (value < 17) return true
        if (value > 17) return false
        return state.dealerHand.isSoft() && rules.dealerSoft17 == DealerSoft17.HIT
    }

    /**
     * Each payout includes the stake, so winning a bet of 100 credits 200, a push credits 100 and
     * a loss credits nothing. Every hand ends FINISHED.
     */
    private fun settleNormalHands() {
        val dealerValue = state.dealerHand.value()
        val dealerBust = state.dealerHand.isBust()
        state.playerHands.forEach { playerHand ->
            when {
                // Surrendered and rescued hands keep the result they already have.
                playerHand.status == HandStatus.SURRENDERED -> Unit
                playerHand.status == HandStatus.FINISHED && playerHand.result == HandResult.RESCUE -> Unit
                playerHand.status == HandStatus.BUST -> {
                    playerHand.result = HandResult.LOSS
                    playerHand.payout = 0L
                }
                else -> {
                    val value = playerHand.hand.value()
                    when {
                        isNaturalBlackjack(playerHand) -> settlePlayerBlackjack(playerHand)
                        // The 22 push is checked before the dealer-bust and Spanish 21 branches,
                        // so a dealer 22 pushes every hand still standing, a player 21 included.
                        // Only a natural, checked first, still gets paid.
                        rules.dealer22Push && dealerValue == 22 -> {
                            playerHand.result = HandResult.PUSH
                            playerHand.payout = playerHand.bet
                            state.balance += playerHand.payout
                        }
                        // This is checked before the dealer comparison, so a Spanish 21 wins even
                        // against a dealer 21 that is not a blackjack.
                        rules.spanishDeck && value == 21 -> settleSpanish21(playerHand)
                        dealerBust -> winEvenMoney(playerHand)
                        value > dealerValue -> winEvenMoney(playerHand)
                        value < dealerValue -> {
                            playerHand.result = HandResult.LOSS
                            playerHand.payout = 0L
                        }
                        else -> {
                            playerHand.result = HandResult.PUSH
                            playerHand.payout = playerHand.bet
                            state.balance += playerHand.payout
                        }
                    }
                }
            }
            playerHand.status = HandStatus.FINISHED
        }
    }

    /**
     * Insurance is paid first. Naturals push, except with the Spanish deck, where they still get
     * the blackjack payout; surrendered hands keep their refund. Every other hand is marked LOSS.
     */
    private fun settleDealerBlackjack() {
        resolveInsurance(dealerBlackjack = true)
        state.playerHands.forEach { playerHand ->
            if (playerHand.status == HandStatus.SURRENDERED) return@forEach
            if (isNaturalBlackjack(playerHand)) {
                if (rules.spanishDeck) {
                    settlePlayerBlackjack(playerHand)
                    playerHand.status = HandStatus.FINISHED
                } else {
                    playerHand.result = HandResult.PUSH
                    playerHand.payout = playerHand.bet
                    state.balance += playerHand.payout
                    playerHand.status = HandStatus.FINISHED
                }
            } else {
                playerHand.result = HandResult.LOSS
                // With no hole card and ORIGINAL_BET_ONLY, a doubled, non-split hand gets back the
                // amount it added by doubling.
                if (rules.holeCardRule == HoleCardRule.NO_HOLE_CARD &&
                    rules.dealerBlackjackLossRule == DealerBlackjackLossRule.ORIGINAL_BET_ONLY
                ) {
                    val protectedExtraWager = protectedExtraWager(playerHand)
                    if (protectedExtraWager > 0L) {
                        state.balance += protectedExtraWager
                        playerHand.payout = protectedExtraWager
                    }
                }
                playerHand.status = HandStatus.FINISHED
            }
        }
        finishRound()
    }

    /**
     * Half the doubled bet is exactly the doubling stake: a bet of 100 doubled to 200 returns 100.
     * Split hands and hands that were not doubled return nothing.
     */
    private fun protectedExtraWager(playerHand: PlayerHand): Long {
        if (playerHand.fromSplit || !playerHand.doubled) return 0L
        return playerHand.bet / 2
    }

    /**
     * The payout is the stake plus whatever rules.blackjackPayout.profitFor gives for the bet.
     */
    private fun settlePlayerBlackjack(playerHand: PlayerHand) {
        playerHand.status = HandStatus.BLACKJACK
        playerHand.result = HandResult.BLACKJACK
        val winnings = rules.blackjackPayout.profitFor(playerHand.bet)
        playerHand.payout = playerHand.bet + winnings
        state.balance += playerHand.payout
    }

    /**
     * Doubled hands get even money only. Otherwise a special three-card 21 comes first, then
     * card-count bonuses: with a bet of 100, six cards win 200 profit for a payout of 300.
     */
    private fun settleSpanish21(playerHand: PlayerHand) {
        if (playerHand.doubled) {
            winEvenMoney(playerHand)
            return
        }

        val cards = playerHand.hand.cards
        val special = spanishSpecial21Bonus(cards)
        if (special != null) {
            winWithProfitRatio(playerHand, special.first, special.second)
            return
        }

        when {
            cards.size >= 7 -> winWithProfitRatio(playerHand, 3L, 1L)
            cards.size == 6 -> winWithProfitRatio(playerHand, 2L, 1L)
            cards.size == 5 -> winWithProfitRatio(playerHand, 3L, 2L)
            else -> winEvenMoney(playerHand)
        }
    }

    /**
     * Only three-card 6-7-8 or 7-7-7 hands qualify. Spades is checked before same suit because an
     * all-spades hand is also single-suited: all spades pays 3:1, any other single suit 2:1, and
     * mixed suits 3:2.
     */
    private fun spanishSpecial21Bonus(cards: List<Card>): Pair<Long, Long>? {
        if (cards.size != 3) return null
        val ranks = cards.map { it.rank }
        val isSixSevenEight = ranks.count { it == Rank.SIX } == 1 &&
            ranks.count { it == Rank.SEVEN } == 1 &&
            ranks.count { it == Rank.EIGHT } == 1
        val isSevenSevenSeven = ranks.all { it == Rank.SEVEN }
        if (!isSixSevenEight && !isSevenSevenSeven) return null

        val sameSuit = cards.map { it.suit }.distinct().size == 1
        val allSpades = cards.all { it.suit == Suit.SPADES }
        return when {
            allSpades -> 3L to 1L
            sameSuit -> 2L to 1L
            else -> 3L to 2L
        }
    }

    /**
     * Multiplies before dividing and truncates, so a bet of 25 at 3:2 wins 37 and pays out 62.
     */
    private fun winWithProfitRatio(playerHand: PlayerHand, numerator: Long, denominator: Long) {
        val winnings = playerHand.bet * numerator / denominator
        playerHand.result = HandResult.WIN
        playerHand.payout = playerHand.bet + winnings
        state.balance += playerHand.payout
    }

    private fun winEvenMoney(playerHand: PlayerHand) {
        playerHand.result = HandResult.WIN
        playerHand.payout = playerHand.bet * 2
        state.balance += playerHand.payout
    }

    /**
     * A winning insurance bet credits three times the stake, the stake plus 2:1: 50 insured
     * returns 150. Stakes are zeroed afterwards, so a second call pays nothing.
     */
    private fun resolveInsurance(dealerBlackjack: Boolean) {
        if (rules.blackjackSwitch) {
            state.playerHands.forEach { playerHand ->
                if (playerHand.insuranceBet > 0 && dealerBlackjack) {
                    state.balance += playerHand.insuranceBet * 3
                }
                playerHand.insuranceBet = 0L
            }
            return
        }
        if (state.insuranceBet <= 0) return
        if (dealerBlackjack) {
            state.balance += state.insuranceBet * 3
        }
        state.insuranceBet = 0L
    }

    /**
     * The dealer peeks only on an ace or a ten-valued up card.
     */
    private fun dealerShouldPeek(): Boolean {
        val upCard = dealerUpCard()
        return upCard.rank == Rank.ACE || upCard.rank.blackjackValue == 10
    }

    private fun dealerUpCard(): Card = state.dealerHand.cards.first()

    /**
     * A split-ace hand stays ACTIVE only if it drew another ace and resplitAces allows splitting
     * it again; otherwise it is made to stand.
     */
    private fun lockSplitAceHandIfNeeded(playerHand: PlayerHand) {
        if (!playerHand.fromSplitAces) return
        val allowPair = playerHand.hand.size() == 2 &&
            playerHand.hand.cards[0].rank == Rank.ACE &&
            playerHand.hand.cards[1].rank == Rank.ACE &&
            rules.resplitAces
        if (!allowPair) {
            playerHand.status = HandStatus.STANDING
        }
    }

    /**
     * Throws IllegalStateException rather than the IllegalArgumentException that the require
     * checks raise.
     */
    private fun activeHand(): PlayerHand =
        state.activeHand ?: throw IllegalStateException("No active player hand")

    private fun requirePlayerTurn() {
        require(state.phase == GamePhase.PLAYER_TURN) { "It is not the player's turn" }
    }

    private fun finishRound() {
        // Clearing the flag exposes the dealer's full hand once the round is over.
        state.dealerHoleCardHidden = false
        state.phase = GamePhase.ROUND_OVER
        state.message = "Round over"
    }

    private fun resetRound() {
        state.phase = GamePhase.BETTING
        state.originalBet = 0L
        state.dealerHand.clear()
        state.playerHands.clear()
        state.activeHandIndex = 0
        state.insuranceBet = 0L
        state.dealerHoleCardHidden = false
        state.message = ""
    }

    /**
     * Split-deal progress: -1 marks that no split deal is running, which splitDealStep rejects.
     * The step goes from 0 to 2 over the three calls.
     */
    private var splitDealStartIndex = -1
    private var splitDealStep = 0
    private var splitDealAces = false
}
