/*
 * Keeps a set of in-flight activity keys in the map state under the LoadingState class name. The
 * registered wrapper runs the existing reducer, then reduceLoading on that slice; getLoadingState
 * reads it back.
 */
package designtime.loading

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.ui.loading.LoadingState

private val loadingKey = LoadingState::class.simpleName!!

internal fun ReducerConfig.registerLoadingReducer() {
    // The previous reducer is captured before this.reducer is replaced, so the wrapper delegates
    // to it instead of calling itself.
    val under = reducer
    val key = loadingKey
    val reducer = getLoadingReducer()
    val keys = keys

    // Fails with IllegalArgumentException when the key is already present, so this can run only
    // once per config.
    require(keys.add(key)) { "Key $key has already been added." }

    // Wraps the current reducer so the loading state is kept under its own key of the map state.
    this.reducer =
        object : Reducer<MapState> {
            override fun reduce(
                state: MapState?,
                action: Any
            ): MapState? {
                val newState = requireNotNull(under.reduce(state, action)) { "expected state returned for map based state" }
                val loadingState = newState.map[key] as? LoadingState
                newState.put(key, reducer.reduce(loadingState, action))
                return newState
            }
        }
}

internal fun MapState.getLoadingState(): LoadingState? {
    return map[loadingKey] as? LoadingState
}

internal fun getLoadingReducer(): Reducer<LoadingState?> =
    object : Reducer<LoadingState?> {
        override fun reduce(
            state: LoadingState?,
            action: Any
        ): LoadingState? = reduceLoading(state, action)
    }

private fun reduceLoading(
    state: LoadingState?,
    action: Any
): LoadingState? {
    val loadingAction = action as? ActivityAction
    return if (loadingAction != null) {
        val existingState = state ?: LoadingState()
        // Started adds its key to a copy of the set; Failed removes it, and an emptied set becomes
        // null, so {"a"} with Failed "a" gives null.
        when (loadingAction) {
            is ActivityAction.ActivityActionStarted ->
                existingState.copy(
                    loadingRecords = (existingState.loadingRecords?.toMutableSet() ?: mutableSetOf())
                        .also { it.add(loadingAction.key) }
                )

            is ActivityAction.ActivityActionFailed ->
                existingState.copy(
                    loadingRecords = existingState.loadingRecords?.toMutableSet()
                        ?.also { it.remove(loadingAction.key) }
                        ?.takeUnless { it.isEmpty() }
                )
        }
    } else {
        // Other actions leave state untouched, even null.
        state
    }
}
