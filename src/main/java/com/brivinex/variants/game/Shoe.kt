/*
 * Deals cards from a shoe built either from a fixed preset or from numberOfDecks shuffled decks;
 * reset refills it, draw takes cards off the end of the list, and the two count methods report its
 * size.
 */
package com.brivinex.variants.game

class Shoe(
    private val numberOfDecks: Int = 6,
    presetCards: List<Card>? = null,
    private val spanishDeck: Boolean = false,
) {
    private val cards = mutableListOf<Card>()
    /**
     * Copied and kept apart from cards, so each reset deals the same preset again from its first
     * card.
     */
    private val preset = presetCards?.toMutableList()

    init {
        require(numberOfDecks > 0) { "Number of decks must be greater than zero" }
        reset()
    }

    fun reset() {
        cards.clear()
        val presetCards = preset
        if (presetCards != null) {
            // Cards are drawn from the end, so the preset is stored reversed to deal it in order.
            cards.addAll(presetCards.asReversed())
            return
        }
        repeat(numberOfDecks) {
            for (suit in Suit.entries) {
                for (rank in Rank.entries) {
                    // Spanish decks leave out every TEN.
                    if (spanishDeck && rank == Rank.TEN) continue
                    cards += Card(rank, suit)
                }
            }
        }
        cards.shuffle()
    }

    fun draw(): Card {
        check(cards.isNotEmpty()) { "Test shoe has no cards remaining" }
        return cards.removeAt(cards.lastIndex)
    }

    fun remainingCards(): Int = cards.size

    /**
     * A preset's size wins over the deck count and spanishDeck; six Spanish decks give 6 * 48 =
     * 288.
     */
    fun totalCards(): Int = preset?.size ?: numberOfDecks * if (spanishDeck) 48 else 52
}
