package app.store

/**
 * Allows the subscriber to disconnect.
 */
interface Subscription {

    /**
     * Disconnects this subscription.
     */
    fun disconnect()
}
