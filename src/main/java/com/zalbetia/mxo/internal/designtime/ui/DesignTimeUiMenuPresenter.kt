/*
 * On attach, watches the store's state, turns each state into its menu items and hands them to the
 * attached MenuView. The collection runs in the presenter's scope.
 */
package com.zalbetia.mxo.internal.designtime.ui

import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.menu.state.menuItemsSelector
import app.store.MapState
import app.store.StoreApi
import app.menu.model.MenuItem
import menu.MenuPresenter
import menu.MenuView
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.presenter.BasePresenter

internal class DesignTimeUiMenuPresenter(
  private val store: StoreApi<MapState>,
  dispatchers: DispatcherProvider,
  logger: Logger2,
) : BasePresenter<MenuView>(dispatchers, logger),
  MenuPresenter {

  override fun attach(theView: MenuView) {
    super.attach(theView)
    scope.launch {
      launch {
        // distinctUntilChanged compares item lists by equality, so a state change that leaves the
        // menu items equal does not call setMenuItems again.
        store.stateFlow
          .map { state: MapState -> menuItemsSelector(state) }
          .distinctUntilChanged()
          .collect { items: List<MenuItem> ->
            view?.setMenuItems(
              items
            )
          }
      }
    }
  }
}
