package app.state

/**
 * Actions handled by the Pokerchip reducer.
 */
sealed class PokerchipAction {
    /**
     * Start sets the permission-request flag; Finish sets and Stop clears the draw-over-denied
     * flag.
     */
    object Start : PokerchipAction()
    object Finish : PokerchipAction()
    object Stop : PokerchipAction()
}
