package app.state.effects

/**
 * Implemented by types that carry an [Id]; visible only inside this module.
 */
internal interface Identifiable {
    val id: Id?
}
