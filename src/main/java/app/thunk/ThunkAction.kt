package app.thunk

import app.store.Dispatcher
import com.zalbetia.mxo.internal.services.ServiceLocator

/**
 * An action with side-effects that the thunk middleware runs instead of passing it on to the next
 * dispatcher.
 *
 * To create a ThunkAction, the user provides an implementation of the ThunkAction functional
 * interface.
 */
fun interface ThunkAction<S> {

    /**
     * The returned value becomes the result of dispatch, and getState reads the store again on
     * each call.
     */
    fun run(serviceLocator: ServiceLocator, next: Dispatcher, getState: () -> S): Any?
}
