package app.storage

/**
 * The kind of delayed interaction.
 */
enum class DelayedInteractionKind {

    /**
     * Interaction.
     */
    INTERACTION,

    /**
     * Properties.
     */
    PROPERTIES
}
