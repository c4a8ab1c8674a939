/*
 * Connects the capture preferences view to a MapState store. On attach it publishes a single
 * preferences menu item and shows the currently selected entry. It also starts the entries query
 * and launches observers that push entry lists to the view and keep the menu item's enabled flag
 * in step with the selection. User choices go back into the store as actions through openEntry and
 * the menu item's action, and detaching dispatches a reset. start repeats the menu and selection
 * steps without starting observers, so only attach leads to entry lists reaching the view.
 */
package capture.preferences.presenter

import preferences2.DisplayElementPreferencesAction
import app.capture.preferences.captureAttributePreferencesQueryEntries
import app.capture.preferences.CapturePreferencesAction
import app.capture.preferences.PreferencesSelectors
import app.designtime.interaction.CaptureStrings
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.menu.model.MenuItem
import app.menu.state.MenuAction
import app.menu.state.menuItemsSelector
import app.presenter.BasePresenter
import app.store.MapState
import app.store.StoreApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import preferences.PreferenceKey

/**
 * Dispatchers and logger go straight to BasePresenter; the scope, logger and view used below are
 * inherited rather than declared here.
 */
class CapturePreferencesStatePresenter(
      private val store: StoreApi<MapState>,
      epicDispatchers: DispatcherProvider,
      logger: Logger2
)
:
BasePresenter<CapturePreferencesView>(
      epicDispatchers,
      logger
),
CapturePreferencesContract
{
      // Runs when the menu item is picked; it dispatches the action built by
      // DisplayElementPreferencesAction.createAction without reading any state.
      private fun dispatchMenuItemAction()
      {
            store.dispatch(
                  DisplayElementPreferencesAction.createAction()
            )
      }

      // Replaces the menu with one preferences item whose enabled flag is read from
      // noPreferenceSelected at this moment; later changes to that flag come from the observer
      // launched in attach.
      private fun loadPreferences()
      {
            try
            {
                  store.dispatch(
                        MenuAction.SetMenuItems(
                              listOf(
                                    MenuItem(
                                          title = CaptureStrings.PREFERENCES_MENU_ITEM,
                                          enabled = PreferencesSelectors.noPreferenceSelected.invoke(store.state),
                                          action = { 
                                                dispatchMenuItemAction()
                                          }
                                    )
                              )
                        )
                  )
            }
            catch (
                  throwable : Throwable
            )
            {
                  // The failure is logged and not rethrown, so attach and start still go on to
                  // show the selected entry.
                  logger.error(throwable)
            }
      }
    
      override fun attach(theView: CapturePreferencesView)
      {
            super.attach(theView)

            try
            {
                  loadPreferences()
                  // Shows the selected entry once, if there is one; a null selection leaves the
                  // view untouched.
                  PreferencesSelectors
                        .selectedItem
                        .invoke(store.state)
                        ?.let { item ->
                              theView
                                    .showEntry(item)
                        }
                  
                  // Three sibling coroutines run side by side; each catches its own failure, so
                  // one ending with an error does not cancel the other two.
                  scope.launch {
                        // Dispatching the query is expected to return a Flow; collecting it with
                        // no action is what runs it to completion, and a result that is not a Flow
                        // fails the cast and is logged.
                        launch {
                              try
                              {
                                    (store.dispatch(
                                          captureAttributePreferencesQueryEntries()
                                    ) as Flow<*>)
                                          .collect()
                              }
                              catch(throwable : Throwable)
                              {
                                    logger.error(throwable)
                              }
                        }
    
                        launch {
                              try
                              {
                                    // Maps each state to its entry list and forwards a list only
                                    // when it differs from the previous one, so unrelated store
                                    // changes do not redraw the view; a null view skips the
                                    // update.
                                    store.stateFlow
                                          .map { state ->
                                                PreferencesSelectors
                                                      .items
                                                      .invoke(state)
                                          }
                                          .distinctUntilChanged()
                                          .collect { items ->
                                                this@CapturePreferencesStatePresenter.view?.showEntries(items)
                                          }
                              }
                              catch(throwable : Throwable)
                              {
                                    logger.error(throwable)
                              }
                        }
                        launch {
                              
                                    try 
                                    {
                                          // Keeps the menu flag equal to noPreferenceSelected:
                                          // when a selection turns it from true to false, the last
                                          // menu item is copied with enabled = false and
                                          // dispatched, and repeated equal values dispatch
                                          // nothing.
                                          store.stateFlow
                                                .map { state: MapState ->
                                                      PreferencesSelectors
                                                            .noPreferenceSelected
                                                            .invoke(state)
                                                }
                                                .distinctUntilChanged()
                                                .collect { value: Boolean ->
                                                      val stateValue = store.state
                                                      // Reads the store state again instead of using the
                                                      // emitted one and updates whichever menu item is
                                                      // last; an empty menu list skips the update.
                                                      menuItemsSelector(stateValue)
                                                            .lastOrNull()
                                                            ?.let { menuItem: MenuItem ->
                                                                  store.dispatch(MenuAction.UpdateMenuItem(menuItem.copy(enabled = value)))
                                                            }
                                                }
                                    }
                                    catch (cause: Exception)
                                    {
                                          logger.error(cause)
                                    }
                        }
                  }
            }
            catch (
                  exception : Exception
            )
            {
                  // super.attach has already run, so an error here is logged while the view stays
                  // attached.
                  logger.error(exception)
            }
      }
      override fun onDetach()
      {
            super.onDetach()

            // Reset is dispatched after the base detach, so the store receives it every time the
            // view detaches.
            store.dispatch(
                  CapturePreferencesAction.Reset
            )
      }
      // Re-publishes the menu item and shows the selected entry through the current view, which
      // may be null; no observers are launched here.
      override fun start()
      {

            loadPreferences()

            PreferencesSelectors
                  .selectedItem
                  .invoke(store.state)
                  ?.let { item ->
                        view
                              ?.showEntry(item)
                  }
      }
      // Only records the selection in the store; nothing in this class observes selectedItem, so
      // the view shows it on the next attach or start.
      override fun openEntry(entry: PreferenceKey)
      {
            store.dispatch(
                  CapturePreferencesAction.PreferenceEntrySelected(selectedPreferenceEntry = entry)
            )
      }
}
