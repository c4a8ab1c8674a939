package app.store

/**
 * Holds a [state] of type [S], reduces each dispatched action into the next state and tells its
 * subscribers of every change.
 */
interface Store<S> : Dispatcher {

    /** The current state. */
    val state: S

    /** Calls [subscriber] with each state reduced after this call, until the returned subscription is invoked. */
    fun subscribe(subscriber: Subscriber<S>): StateSubscription

    /** Receives each new state of a store. */
    fun interface Subscriber<S> {
        fun invoke(state: S)
    }

    /** Ends a subscription when invoked. */
    fun interface StateSubscription {
        operator fun invoke()
    }

    /** Used as a store itself (`?: Store.Companion`): the empty store, [StoreApi.EMPTY_STORE]. */
    companion object : StoreApi<MapState> by StoreApi.EMPTY_STORE {
        val EMPTY_STORE: StoreApi<MapState> get() = StoreApi.EMPTY_STORE
        val DEFAULT get() = EMPTY_STORE
        val EMPTY get() = EMPTY_STORE
        val NOOP get() = EMPTY_STORE
        val FALLBACK get() = EMPTY_STORE
        val Default get() = EMPTY_STORE
        @get:JvmName("getDefaultStore")
        val default get() = EMPTY_STORE
        val fallback get() = EMPTY_STORE
    }
}
