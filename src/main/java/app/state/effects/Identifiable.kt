package app.state.effects

/**
 * Implemented by types that carry an [Id].
 */
interface Identifiable {
    val id: Id?
}
