package xb

/** Reads a store's current state each time it is called. */
typealias GetState<S> = () -> S
