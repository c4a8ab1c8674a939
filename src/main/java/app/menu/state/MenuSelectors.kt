/*
 * Derives the menu item list from a MapState through its stored MenuState, and falls back to an
 * empty list when none is present.
 */
package app.menu.state

import app.menu.model.MenuItem
import app.selector.Selector
import app.store.MapState
import com.zalbetia.mxo.internal.designtime.ui.menu.MenuState
import memoize.memoizeSingle

private val menuStateSelector = Selector<MapState, MenuState?> { state ->
    state.myState
}

/**
 * Gets the [MenuItem]
 */
val menuItemsSelector = memoizeSingle(menuStateSelector) { myState: MenuState? -> myState?.menuItemList ?: emptyList() }
