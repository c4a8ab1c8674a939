package app.store

class ReducerConfig {

    val keys = mutableSetOf<String>()
    var reducer = Reducer(::reduceState)

    private fun reduceState(state: MapState?, action: Any): MapState {
        // A null state starts from an empty MapState; otherwise the existing entries are copied
        // unchanged.
        return state?.copyWith() ?: MapState()
    }
}
