package app.store

import com.zalbetia.mxo.internal.services.ServiceLocator

/**
 * Subscribes a state function to this store through the registered [StoreSubscriptions].
 * Every time the state of the store changes, a callback is executed in the context of
 * this specific state.
 *
 * The parameter [subscriber] is a functional interface, so skipping the method name
 * itself is allowed. An example would be:
 *
 * ```
 * store.subscribe {
 *     // Use the updated state here
 * }
 * ```
 *
 * See [Store.Subscriber]
 */
fun <S> Store<S>.subscribe(subscriber: Store.Subscriber<S>) =
    (ServiceLocator.instance?.locate(StoreSubscriptions.StoreKey) as? StoreSubscriptions<S>)
        ?.subscribe(subscriber) ?: Store.StateSubscription { }
