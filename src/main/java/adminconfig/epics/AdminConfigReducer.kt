/*
 * Adds an AdminConfigState slice to a map-based store by wrapping whatever root reducer the
 * ReducerConfig already holds. Each action first runs through that earlier reducer. The slice
 * reducer then reduces the value stored under the class-name key and writes it back into the same
 * map. getAdminConfigState reads the slice back from that same key.
 */
package adminconfig.epics

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.adminconfig.state.AdminConfigState

/**
 * Key shared by the register and read functions, so both use the same map slot.
 */
private val stateKey = AdminConfigState::class.simpleName!!

/**
 * Register the admin config state reducer:
 */
@Suppress("ThrowsCount")
fun ReducerConfig.registerStateReducer() {
    val adminConfigStateKey = stateKey
    val adminConfigStateReducer = stateReducer()

    // keys.add returns false for a key already present, so a second registration throws
    // IllegalArgumentException.
    require(keys.add(adminConfigStateKey)) {
        "Key $adminConfigStateKey has already been added."
    }

    // Captured before the property is replaced; reading the reducer property inside the lambda
    // would call the new reducer and recurse without end.
    val previousReducer = reducer
    reducer = Reducer { state, action ->
        val nextState = requireNotNull(previousReducer.reduce(state, action)) {
            "expected state returned for map based state"
        }

        // as? yields null when the slot is missing or holds another type, and the slice reducer
        // then starts from a default AdminConfigState.
        val previousAdminConfigState = nextState.asMap()[adminConfigStateKey] as? AdminConfigState
        val nextAdminConfigState = adminConfigStateReducer.reduce(previousAdminConfigState, action)

        // apply changes the map returned by the earlier reducer and hands back that same object.
        nextState.apply {
            put(adminConfigStateKey, nextAdminConfigState)
        }
    }
}

/**
 * A null slice stays null for Idle, SetDirectoryPathFailure and any action that is not a
 * LogFileState; every other branch creates a default first.
 */
private fun stateReducer() = Reducer<AdminConfigState> { state, action ->
    when (action) {
        is LogFileState -> when (action) {
            LogFileState.Idle -> state

            // For example, a null slice becomes AdminConfigState() with isLoadingLogToFile set to
            // true.
            LogFileState.Unknown -> (state ?: AdminConfigState()).copy(
                isLoadingLogToFile = true
            )

            is LogFileState.LogEnabled -> (state ?: AdminConfigState()).copy(
                isLoggingToFile = action.enabled,
                isLoadingLogToFile = false
            )

            is LogFileState.LoadLogToFileSuccess -> (state ?: AdminConfigState()).copy(
                isLoggingToFile = action.logEnabled,
                isLoadingLogToFile = false,
                logFileDirectory = action.directory ?: ""
            )

            // These four states only clear isLoadingLogToFile and keep every other field as it
            // was.
            LogFileState.Loading,
            LogFileState.Stopped,
            is LogFileState.PersistLogToFileFailure,
            is LogFileState.LoadLogToFileFailure -> (state ?: AdminConfigState()).copy(
                isLoadingLogToFile = false
            )

            is LogFileState.UpdateLogFileDirectory -> (state ?: AdminConfigState()).copy(
                logFileDirectory = action.path
            )

            is LogFileState.SetDirectoryPathFailure -> {
                // no-op
                state
            }
        }
        else -> {
            // Ignore
            state
        }
    }
}

/**
 * Get [AdminConfigState] from the app store:
 */
internal fun MapState.getAdminConfigState(): AdminConfigState? = asMap()[stateKey] as? AdminConfigState
