/*
 * Declares a store that also exposes its state through a SharedFlow and a StateFlow, and supplies
 * a placeholder MapState instance. The placeholder keeps one empty state and two flows that it
 * never updates. Each of its members first asks the service locator, when one exists, for a common
 * logger, falling back to Logger2.DEFAULT. It logs the access and then returns a fixed value.
 * DEFAULT refers to that same placeholder object.
 */
package app.store

import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import app.logging2.Logger2

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A store that also exposes its state as flows.
 */
interface StoreApi<S> : Store<S> {

    /**
     * An immutable [SharedFlow] of [S].
     */
    val stateFlow: SharedFlow<S>

    /**
     * An immutable [StateFlow] of [S].
     */
    val sharedFlow: StateFlow<S>

    companion object {

        /**
         * An empty store with empty state
         */
        @JvmField
        val EMPTY_STORE: StoreApi<MapState> = object : StoreApi<MapState> {

            private val emptyState = MapState()
            // Replay is 1 but nothing is ever emitted, so collectors receive no value from this
            // flow.
            private val stateFlowSource = MutableSharedFlow<MapState>(1)
            private val sharedFlowSource = MutableStateFlow(emptyState)

            override val stateFlow: SharedFlow<MapState>
                get() {
                    // With no locator instance the access is not logged at all, and a located
                    // value that is not a Logger2 falls back to Logger2.DEFAULT.
                    ServiceLocator.instance?.let { locator ->
                        val logger = locator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                            ?: Logger2.DEFAULT
                        logger?.log { "Accessing EMPTY STORE" }
                    }
                    return stateFlowSource
                }

            override val sharedFlow: StateFlow<MapState>
                get() {
                    ServiceLocator.instance?.let { locator ->
                        val logger = locator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                            ?: Logger2.DEFAULT
                        logger?.log { "Accessing EMPTY STORE" }
                    }
                    return sharedFlowSource
                }

            override val state: MapState
                get() {
                    ServiceLocator.instance?.let { locator ->
                        val logger = locator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                            ?: Logger2.DEFAULT
                        logger?.log { "Accessing EMPTY STORE" }
                    }
                    return emptyState
                }

            override fun dispatch(action: Any): Any {
                ServiceLocator.instance?.let { locator ->
                    val logger = locator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                        ?: Logger2.DEFAULT
                    logger?.log { "Accessing EMPTY STORE" }
                }
                // The action is returned without any reducing, so the state never changes.
                return action
            }

            override fun subscribe(subscriber: Store.Subscriber<MapState>): Store.StateSubscription {
                ServiceLocator.instance?.let { locator ->
                    val logger = locator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                        ?: Logger2.DEFAULT
                    logger?.log { "Accessing EMPTY STORE" }
                }
                // The subscriber is never called, and the returned subscription does nothing when
                // invoked.
                return Store.StateSubscription { }
            }
        }

        // Same object as EMPTY_STORE, so identity checks against either one match.
        @JvmField
        val DEFAULT: StoreApi<MapState> = EMPTY_STORE
    }
}
