package app.attributes

import com.zalbetia.mxo.internal.designtime.customermetadata.customerattributeslist.state.EvriZoListState
import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig

/**
 * selectState reads the slot under this same key.
 */
private val stateKey = EvriZoListState::class.java.simpleName

/**
* Adds the reducer to the provided [ReducerConfig].
*
* @receiver Describes the mapping of keys to reducers.
*/
fun ReducerConfig.registerReducer() {
    val key = stateKey
    val keyedReducer = createReducer()
    // A second registration throws IllegalArgumentException, because the set rejects a duplicate
    // key.
    require(keys.add(key)) { "Key $key has already been added." }
    val previous = reducer
    // Runs the previous reducer, then stores this reducer's result under its key in the map state.
    reducer = Reducer { state, action ->
        val mapState = requireNotNull(previous.reduce(state, action)) {
            "expected state returned for map based state"
        }
        // A missing slot or a value of another type reaches the keyed reducer as null, so it
        // starts from a fresh state.
        mapState.put(key, keyedReducer.reduce(mapState.asMap()[key] as? EvriZoListState, action))
        mapState
    }
}

/**
* Factory method for a reducer that updates the customer attribute list state when an action
* is dispatched.
*
* @return Returns a new reducer.
*/
private fun createReducer(): Reducer<EvriZoListState?> = Reducer { state, action ->

    when (action) {
        is Actions -> (state ?: EvriZoListState()).let {
            // Any authorization action creates a default state first if none exists.
            when (action) {
                is Actions.DisplayFilterChanged -> it.copy(displayFilterByName = action.value)
                is Actions.AttributeSelected -> it.copy(selectedElveLor = action.value)
                is Actions.AttributesLoaded -> it.copy(
                    evriZo = action.value,
                    selectedElveLor = null
                )
                // Clear drops the slot's state to null; copy never returns null, so only Clear
                // reaches the elvis branch.
                Actions.Clear -> null
            }
        } ?: when (action) {
            Actions.Clear -> null
            else -> state
        }
        else -> state
    }
}

/**
 * Provides convenient access to the state in a map-based store state.
 *
 * @param mapState The map state from which to select customer attribute list state.
 */
internal fun selectState(mapState: MapState?): EvriZoListState? =
    mapState?.asMap()?.get(stateKey) as? EvriZoListState
