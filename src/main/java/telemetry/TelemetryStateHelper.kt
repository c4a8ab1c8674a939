/*
 * Keeps the TelemetryState slice of a map-based store state: register chains reducer() after the
 * existing reducer and stores its result under the TelemetryState class name, where getState reads
 * it back.
 */
package telemetry

import com.zalbetia.mxo.internal.telemetry.TelemetryState
import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig

/** Retrieve a unique key for the [TelemetryState]. */
private val STATE_KEY: String = TelemetryState::class.java.simpleName

fun ReducerConfig.register() {
    val key = STATE_KEY
    val telemetryReducer = telemetry.reducer()

    // Registering twice in the same config throws, since keys.add returns false for a key already
    // present.
    if (!this.keys.add(key)) throw IllegalArgumentException("Key $key has already been added.")

    val oldReducer = this.reducer
    reducer = Reducer { state, action ->
        val newState = oldReducer.reduce(state, action)
        newState ?: throw IllegalArgumentException("expected state returned for map based state")
        newState.put(key, telemetryReducer.reduce(newState.map[key] as? TelemetryState, action))
        newState
    }
}

fun getState(state: MapState?): TelemetryState? = state?.map?.get(STATE_KEY) as? TelemetryState

fun reducer(): Reducer<TelemetryState?> = Reducer { state, action ->
    if (action is TelemetryUpdate) {
        // The first telemetry update starts from a default TelemetryState, and each update kind
        // changes only its own three fields.
        val telemetryState = state ?: TelemetryState()
        when (action) {
            is TelemetryUpdate.TelemetryUpdateFramework -> telemetryState.copy(
                framework = action.framework,
                frameworkVersion = action.frameworkVersion,
                frameworkSdkVersion = action.frameworkSdkVersion
            )
            is TelemetryUpdate.TelemetryUpdateOrchestration -> telemetryState.copy(
                gradleVersion = action.gradleVersion,
                gradleAndroidVersion = action.gradleAndroidVersion,
                gradleOrchestrationVersion = action.gradleOrchestrationVersion
            )
        }
    } else {
        // Other actions leave the slice as is, including null before any update.
        state
    }
}
