package app.store

/**
 * An exception thrown when attempting to unsubscribe from a store while
 * the reducer `reduce()` function is currently executing.
 */
class UnsubscribeDuringReduceException : Exception(
    "You may not unsubscribe from a store listener while the reducer is executing."
)
