package app.store

import app.logging2.Logger2

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A store that dispatches its [state] as [SharedFlow] and [StateFlow] updates.
 */
internal class StateFlowStore<S>(
    private val store: Store<S>,
    private val logger: Logger2,
    private val rethrowErrors: Boolean = false,
    replay: Int = 1,
    extraBufferCapacity: Int = Int.MAX_VALUE,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : StoreApi<S> {

    /**
     * The [MutableSharedFlow] used to dispatch state updates.
     */
    override val stateFlow = MutableSharedFlow<S>(
        replay, extraBufferCapacity, onBufferOverflow
    ).apply {
        // This seeds the replay cache so the first collector gets the current state. With no
        // collectors and replay 1, this tryEmit succeeds.
        tryEmit(store.state)
    }

    /**
     * The [MutableStateFlow] used to dispatch state updates.
     */
    override val sharedFlow = MutableStateFlow(store.state)

    /**
     * Push state updates to the internal flows.
     */
    private fun updateState(state: S) {
        try {
            stateFlow.tryEmit(state)
            // A StateFlow skips values equal to its current one, so collectors are not notified of
            // an equal state.
            sharedFlow.tryEmit(state)
        } catch (error: Exception) {
            // When rethrowing, the error is not logged here.
            if (rethrowErrors)
                throw error
            logger.log(error)
        }
    }

    /**
     * This block runs after both flows are initialised, so updateState never sees them unset.
     */
    init {
        // Subscribe to this store so both flows get pushed state updates.
        try {
            // The subscription is not kept, so the flows are fed for as long as the store
            // notifies.
            store.subscribe { updateState(it) }
        } catch (error: Throwable) {
            if (rethrowErrors)
                throw error
            logger.log(error)
        }
    }

    override fun dispatch(action: Any) = store.dispatch(action)

    override val state get() = store.state

    override fun subscribe(subscriber: Store.Subscriber<S>) = store.subscribe(subscriber)
}
