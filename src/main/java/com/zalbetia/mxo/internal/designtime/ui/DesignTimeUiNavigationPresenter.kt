package com.zalbetia.mxo.internal.designtime.ui

import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.menu.state.menuItemsSelector
import app.navigation.popStackReducer
import app.navigation.stackSelector
import app.navigation.ui.DesignTimeUiNavigationView
import app.navigation.ui.NavigationCallbacks
import app.presenter.BasePresenter
import app.store.MapState
import app.store.StoreApi
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class DesignTimeUiNavigationPresenter(
    private val store: StoreApi<MapState>,
    dispatchers: DispatcherProvider,
    logger: Logger2
) : BasePresenter<DesignTimeUiNavigationView>(dispatchers, logger), NavigationCallbacks {
    override fun attach(theView: DesignTimeUiNavigationView) {
        super.attach(theView)
        scope.launch {
            launch {
                // Only stack changes reach the view; a null or empty stack closes it instead of
                // navigating.
                store.stateFlow
                    .map { stackSelector(it) }
                    .distinctUntilChanged()
                    .collect { stack ->
                        if (stack.isNullOrEmpty()) {
                            view?.close()
                        } else {
                            view?.navigate(stack)
                        }
                    }
            }
        }
    }

    override fun onNavigateUp() {
        val menuItems = menuItemsSelector(store.state)
        var handled = false
        if (menuItems.isNotEmpty()) {
            // Only the first menu item with a back action runs, and it stops the stack pop
            // below.
            menuItems.forEach { menuItem ->
                val back = menuItem.onBack
                if (back != null && !handled) {
                    back.invoke()
                    handled = true
                }
            }
        }
        // Pop the navigation stack when no menu item handled the navigation
        if (!handled) {
            // Reached only when the menu is empty or no item has a back action.
            store.dispatch(popStackReducer())
        }
    }
}
