/*
 * Keeps a TitleState slot inside the map-based store state. updateTitle wraps the configured
 * reducer so each action runs first through the earlier reducer and then through titleReducer on
 * the title slot; getTitleState reads that slot back.
 */
package app.title

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.ui.title.TitleState

// Registers the title reducer under its own key and chains it after the existing map reducer.
fun ReducerConfig.updateTitle() {
    val key = STATE_KEY
    val itemReducer = titleReducer()
    // require throws IllegalArgumentException when keys.add returns false, so a second
    // registration under this key fails.
    require(keys.add(key)) { "Key $key has already been added." }
    val previousReducer = reducer
    reducer = object : Reducer<MapState> {
        override fun reduce(state: MapState?, action: Any): MapState {
            val mapState = requireNotNull(previousReducer.reduce(state, action)) {
                "expected state returned for map based state"
            }
            mapState.put(key, itemReducer.reduce(mapState.map[key] as? TitleState, action))
            return mapState
        }
    }
}

fun MapState.getTitleState(): TitleState? = map[STATE_KEY] as? TitleState

private val STATE_KEY = TitleState::class.simpleName!!

fun titleReducer(): Reducer<TitleState> =
    Reducer { state, action ->
        if (action is TitleAction) {
            return@Reducer (state ?: TitleState()).let { s ->
                when (action) {
                    is TitleAction.SetTitle -> {
                        s.copy(title = action.title)
                    }
                }
            }
        }
        // Other actions return the state unchanged, so a slot never set stays null.
        return@Reducer state
    }
