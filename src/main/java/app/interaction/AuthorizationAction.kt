package app.interaction

/**
 * The label of an asset response, as the markup response gives it.
 */
data class AuthorizationAction(val label: String) {
    override fun toString(): String = "MXOLabel(label=$label)"
}
