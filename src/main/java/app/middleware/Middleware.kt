package app.middleware

import app.store.Dispatcher
import app.store.Store

/**
 * Stands between a store's dispatch and its reducer: [create] is given the finished store and
 * returns the [Dispatch] that handles each action, passing it on to `next` or not.
 */
fun interface Middleware<S> {

    fun create(store: Store<S>): Dispatch

    fun interface Dispatch {
        fun dispatch(next: Dispatcher, action: Any): Any?
    }
}
