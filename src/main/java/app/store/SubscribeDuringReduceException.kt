package app.store

/**
 * An exception thrown when attempting to subscribe to a store while
 * the reducer `reduce()` function is currently executing.
 */
class SubscribeDuringReduceException : Exception(
    "You may not subscribe to a store listener while the reducer is executing."
)
