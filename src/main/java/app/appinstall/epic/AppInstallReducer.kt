/*
 * Keeps the app install slice of a map-based store state. A registration hook inserts it into the
 * root reducer chain, and a reduce function maps install results and the store load action onto
 * flags in the slice. getState reads the slice back by the same key.
 */
package app.appinstall.epic

import app.config.StoreAction
import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.runtime.appinstall.AppInstallState

/**
 * The slice's map key is the state class's simple name, and registerReducer and getState both use
 * it, so the two must agree.
 */
private val stateKey = AppInstallState::class.simpleName!!

/**
 * Adds the app install reducer under [stateKey], chained after the reducer already in this config.
 */
internal fun ReducerConfig.registerReducer() {
    val key = stateKey
    val reducer = reducer()

    // A key that is already registered fails here instead of silently overwriting another slice.
    require(keys.add(key)) { "Key $key has already been added." }
    // The old root reducer is captured before reassignment, so the new root runs the old chain
    // first and then writes this slice into the map that chain returns.
    val previousReducer = rootReducer
    rootReducer = Reducer { state, action ->
        val mapState = requireNotNull(previousReducer.reduce(state, action)) {
            "expected state returned for map based state"
        }
        // A missing entry, or an entry of another type, arrives as null, and reduce replaces it
        // with a default AppInstallState.
        mapState.set(key, reducer.reduce(mapState.map[key] as? AppInstallState, action))
        mapState
    }
}

internal fun reducer() = Reducer<AppInstallState?> { state, action -> reduce(state, action) }

private fun reduce(state: AppInstallState?, action: Any): AppInstallState? {
    // The default lets the first matching action create the slice. Unmatched actions return the
    // original state, so a null slice stays null.
    val previousState = state ?: AppInstallState()

    return when (action) {
        is AppInstallResult -> {
            when (action) {
                AppInstallResult.Idle -> previousState.copy(
                    sendingAppInstall = true,
                )

                is AppInstallResult.UpdateTime -> previousState.copy(
                    appInstallTime = action.appInstallTime,
                )

                is AppInstallResult.SendSuccess -> previousState.copy(
                    sendingAppInstall = false,
                    appInstallSent = true,
                )

                is AppInstallResult.Ready,
                is AppInstallResult.SendFailure,
                -> previousState.copy(
                    sendingAppInstall = false,
                    appInstallSent = false,
                )

                AppInstallResult.Sending -> previousState.copy(
                    loadingAppInstallSent = true,
                )

                is AppInstallResult.LoadSuccess -> previousState.copy(
                    loadingAppInstallSent = false,
                    appInstallSent = action.appInstallSent,
                )

                is AppInstallResult.LoadFailure -> previousState.copy(
                    loadingAppInstallSent = false,
                    appInstallSent = false,
                )

                AppInstallResult.Loading -> state
            }
        }

        is StoreAction.Load -> previousState.copy(
            loadingAppInstallSent = true,
            appInstallSent = false,
        )

        else -> state
    }
}

/**
 * Returns null when the slice was never set or holds another type.
 */
internal fun MapState.getState(): AppInstallState? = map[stateKey] as? AppInstallState
