package app.interaction.exchange

/**
 * Sealed result type with an Empty singleton that prints its class name and hash code.
 */
sealed class StoreResult {
    internal object Empty : StoreResult() {
        override fun toString() = this::class.simpleName?.let { "$it@${hashCode()}" } ?: super.toString()
    }
}
