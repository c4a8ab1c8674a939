package app.store

import com.zalbetia.mxo.internal.services.ServiceLocator
import app.store.Store.StateSubscription
import app.store.Store.Subscriber
import app.util.Destroyable

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlin.concurrent.write

/**
 * Maintains a list of subscribers that are immediately notified whenever [store] has events dispatched.
 */
class StoreSubscriptions<S>(
    private val store: Store<S>
) : Subscription, Destroyable {

    object StoreKey : ServiceLocator.Key
    private val lock = ReentrantReadWriteLock()
    private val subscribers = mutableListOf<Subscriber<S>>()
    /**
     * This registers with the store at construction; destroy and disconnect both invoke the
     * returned subscription.
     */
    private val unsubscriber = store.subscribe { notifySubscribers(it) }

    override fun destroy() = unsubscriber()

    override fun disconnect() = unsubscriber()

    /**
     * Subscribes the supplied [subscriber] to events dispatched to this store and returns
     * a [StateSubscription] for this [subscriber].
     */
    fun subscribe(subscriber: Subscriber<S>): StateSubscription {
        // Supply the subscriber with the current state.
        subscriber.invoke(store.state)
        lock.write {
            subscribers += subscriber
        }
        return StateSubscription {
            removeSubscriber(subscriber)
        }
    }

    // Remove a subscriber from the list of subscribers.
    private fun removeSubscriber(subscriber: Subscriber<S>) {
        lock.write {
            // Only the first matching entry is removed, so a subscriber added twice needs two
            // removals.
            subscribers -= subscriber
        }
    }

    // Broadcast the latest state to the subscriber list.
    private fun notifySubscribers(state: S) {
        // Copy under the read lock, then notify outside it, so subscribers can subscribe or
        // unsubscribe from their callbacks.
        val subscribers = lock.readLock().withLock { subscribers.toList() }
        subscribers.forEach {
            it.invoke(state)
        }
    }
}
