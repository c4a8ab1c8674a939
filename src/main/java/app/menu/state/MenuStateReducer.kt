/*
 * Registers a MenuState slice in a map-based store under the simple class name of MenuState, and
 * reduces MenuAction values into that slice. The registered reducer runs the previously configured
 * reducer first. It then passes the stored MenuState and the action to menuStateReducer and writes
 * the result back under the same key.
 */
package app.menu.state

import app.menu.model.MenuItem
import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.ui.menu.MenuState

private val stateKey = MenuState::class.simpleName!!

/**
 * Use this to register the State for [MenuState]
 */
@Suppress("UNCHECKED_CAST")
fun ReducerConfig.registerMenuStateReducer() {
    val key = stateKey
    val previousReducer = reducer
    val menuReducer = menuStateReducer()
    // Registering twice fails here, because the key set already holds the name.
    require(keys.add(key)) { "Key $key has already been added." }
    reducer = Reducer { state, action ->
        val updateState = requireNotNull(previousReducer.reduce(state, action)) {
            "expected state returned for map based state"
        }
        updateState.also {
            // A missing or differently typed entry becomes null, which menuStateReducer replaces
            // with a fresh MenuState for menu actions.
            val myState = updateState.asMap()[key] as? MenuState
            val newSubState = menuReducer.reduce(myState, action)

            updateState.put(key, newSubState)
        }
    }
}

/**
 * Gets the [MenuState] from existing [MapState]
 */
val MapState.myState: MenuState?
    @Suppress("UNCHECKED_CAST")
    get() = asMap()[stateKey] as? MenuState

/**
 * [Reducer] for the [MenuState]
 */
fun menuStateReducer() = Reducer<MenuState?> { state, action ->
    when (action) {
        is MenuAction -> {
            val newState = action.updateActionState(state ?: MenuState())
            return@Reducer newState ?: state
        }
        else -> state
    }
}

private fun MenuAction.updateActionState(state: MenuState) =
    when (this) {
        is MenuAction.SetMenuItems -> {
            state.copy(
                menuItemList = items.toList()
            )
        }
        is MenuAction.UpdateMenuItem -> {
            // Replaces the item with the same id by the updated one
            val list = state.menuItemList
            val newList = mutableListOf<MenuItem>()
            // The list keeps its order, and every item whose id matches is replaced; an unknown id
            // leaves the contents unchanged.
            list.forEach { item ->
                if (item.id == menuItem.id) {
                    newList.add(menuItem)
                } else newList.add(item)
            }
            state.copy(
                menuItemList = newList,
            )
        }
    }
