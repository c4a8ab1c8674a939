package app.store

import app.diagnostics.DispatchError
import app.logging2.Logger2
import app.store.Store.StateSubscription
import app.store.Store.Subscriber

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlin.concurrent.write

/**
 * An implementation of the store that handles the reducing of actions.
 *
 * @param rethrowErrors When dispatch errors are encountered, should they be rethrown.
 */
internal class ReducingStore<S>(
    private val reducer: Reducer<S>,
    initialState: S,
    private val logger: Logger2,
    private val rethrowErrors: Boolean,
    private val defaultState: S
) : Store<S> {

    // The state managed by this store.
    private var currentState: S = initialState
    // A list of subscribers as [Subscriber] instances.
    private var subscribers = listOf<Subscriber<S>>()
    // Set on the thread that is reducing, so that a reducer cannot modify the subscriber list; other threads may.
    private val reducing = ThreadLocal.withInitial { false }
    // A thread-safe read-write lock for state modifications
    private val stateLock = ReentrantReadWriteLock()
    // A thread-safe read-write lock for user subscriptions
    private val subscribersLock = ReentrantReadWriteLock()

    override val state
        get() = stateLock.readLock().withLock { currentState }

    /**
     * The state is reduced under the write lock; subscribers are notified afterwards, outside that
     * lock, from a snapshot.
     */
    override fun dispatch(action: Any): Any {
        try {
            // Read the current state, reduce the action and then write the new state.
            val nextState = reduceWithLock(action)
            // Subscriber errors are logged here. When rethrowErrors is set, the outer catch logs
            // them again as DISPATCH_ERROR.
            try {
                // Notify all subscribers after dispatching the next state.
                subscriberSnapshot().forEach {
                    it.invoke(nextState)
                }
            } catch (error: Throwable) {
                logger.log(error)
                if (rethrowErrors)
                    throw error
            }
        } catch (error: Throwable) {
            // Reset the reducing flag.
            reducing.set(false)
            logger.error(DispatchError.DISPATCH_ERROR, error)
            if (rethrowErrors) {
                throw error
            }
        }
        // The action is returned even when reduction or notification failed, unless the error was
        // rethrown.
        return action
    }

    override fun subscribe(subscriber: Subscriber<S>): StateSubscription {
        return try {
            // A subscribe from within a reducer is rejected; without rethrowErrors the caller gets
            // a no-op subscription and never receives updates.
            if (reducing.get())
                throw SubscribeDuringReduceException()
            // A new list replaces the old one, so earlier snapshots are never modified.
            subscribersLock.write { subscribers += subscriber }
            StateSubscription { removeSubscriber(subscriber) }
        } catch (error: Throwable) {
            logger.log(error)
            if (rethrowErrors)
                throw error
            StateSubscription { }
        }
    }

    // Unsubscribes a [subscriber] from state updates.
    private fun removeSubscriber(subscriber: Subscriber<S>) {
        try {
            if (reducing.get())
                throw UnsubscribeDuringReduceException()
            // Only the first matching entry is removed.
            subscribersLock.write { subscribers -= subscriber }
        } catch (error: Throwable) {
            logger.log(error)
            if (rethrowErrors)
                throw error
        }
    }

    // Sets the next state with a lock.
    private fun reduceWithLock(action: Any) = stateLock.write {
        // Flag that a new state is being reduced so subscriptions cannot change.
        reducing.set(true)
        // Get the next state.
        val nextState = reducer.reduce(currentState, action) ?: defaultState
        // Set this as the current state that will be sent to subscribers.
        currentState = nextState
        // Reducing is done.
        reducing.set(false)
        nextState
    }

    // Returns a complete list of current subscribers as an immutable list.
    private fun subscriberSnapshot(): List<Subscriber<S>> {
        return subscribersLock.readLock().withLock {
            subscribers.toList()
        }
    }
}
