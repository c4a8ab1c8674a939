/*
 * Models the interaction map lifecycle as a closed set of states: singleton objects mark phases
 * with no data, and data classes carry a loaded or fetched map, or a failure. Every failure state
 * holds an optional LogRecord and Throwable, both defaulting to null. Because the class is sealed,
 * a when over it can be exhaustive.
 */
package interactionmap

import app.logging2.LogRecord

sealed class InteractionMapState2 {

    // Not active
    object Idle : InteractionMapState2() {
        /**
         * Prints the simple name, @ and hashCode; the super fallback runs only if simpleName comes
         * back null.
         */
        override fun toString() = Idle::class.simpleName?.let { "$it@${Idle.hashCode()}" } ?: super.toString()
    }

    // Starting up
    object Starting : InteractionMapState2() {
        override fun toString() = Starting::class.simpleName?.let { "$it@${Starting.hashCode()}" } ?: super.toString()
    }

    // Retrieving the latest InteractionMap
    object Pending : InteractionMapState2() {
        override fun toString() = Pending::class.simpleName?.let { "$it@${Pending.hashCode()}" } ?: super.toString()
    }

    // The latest InteractionMap has been retrieved
    object Ready : InteractionMapState2() {
        override fun toString() = Ready::class.simpleName?.let { "$it@${Ready.hashCode()}" } ?: super.toString()
    }

    object Stopped : InteractionMapState2() {
        override fun toString() = Stopped::class.simpleName?.let { "$it@${Stopped.hashCode()}" } ?: super.toString()
    }

    object Paused : InteractionMapState2() {
        override fun toString() = Paused::class.simpleName?.let { "$it@${Paused.hashCode()}" } ?: super.toString()
    }

    // Loading the saved InteractionMap succeeded.
    data class LoadSucceeded(val interactionMap: InteractionMap?) : InteractionMapState2() {
        /**
         * Overrides the generated data class toString with a different label, so logs show
         * InteractionMapLoadSuccess, not LoadSucceeded.
         */
        override fun toString() = "InteractionMapLoadSuccess(interactionMap=$interactionMap)"
    }

    // Loading the saved InteractionMap failed.
    data class LoadFailed(
            val systemCode: LogRecord? = null,
            val error: Throwable? = null
    ) : InteractionMapState2() {
        /**
         * Both fields may be null, so a failure can arrive carrying neither a record nor an error.
         */
        override fun toString() = "InteractionMapLoadFailure(systemCode=$systemCode, error=$error)"
    }

    // Fetching the latest InteractionMap succeeded.
    data class FetchSucceeded(val interactionMap: InteractionMap? = null) : InteractionMapState2() {
        /**
         * Unlike LoadSucceeded, the map defaults to null, so FetchSucceeded() is valid with no
         * argument.
         */
        override fun toString() = "InteractionMapFetchSuccess(interactionMap=$interactionMap)"
    }

    // Fetching the latest InteractionMap failed.
    data class FetchFailed(
            val systemCode: LogRecord? = null,
            val error: Throwable? = null
    ) : InteractionMapState2() {
        override fun toString() = "InteractionMapFetchFailure(systemCode=$systemCode, error=$error)"
    }

    // Persisting the latest InteractionMap failed.
    data class PersistFailed(
            val systemCode: LogRecord? = null,
            val error: Throwable? = null
    ) : InteractionMapState2() {
        override fun toString() = "InteractionMapPersistFailure(systemCode=$systemCode, error=$error)"
    }
}
