package app.store

/**
 * Attempts to disconnect the given object as a [Subscription] instance. If the object
 * cannot be cast to a [Subscription], this call is a no-op.
 */
fun Any?.disconnectSubscription() {
    (this as? Subscription)?.disconnect()
}
