/*
 * Holds a replaceable reducer. The default copies the given state, or returns an empty MapState
 * for null.
 */
package app.store

class ReducerConfig {

    val keys = mutableSetOf<String>()
    var reducer: Reducer<MapState> = Reducer(::reduceState)
    var rootReducer by ::reducer

    fun build() = reducer

    private fun reduceState(state: MapState?, action: Any): MapState {
        return state?.copyWith() ?: MapState()
    }
}
