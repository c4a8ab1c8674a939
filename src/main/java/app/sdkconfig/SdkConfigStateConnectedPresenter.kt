/*
 * Presents the SDK configuration held in a shared store. On attach it puts one disabled menu item
 * into the store, shows each config value once, and then watches the store so that the item is
 * enabled only while a site key is present. MappedFlow and MappingCollector turn each store state
 * into that boolean, and ConfigAutoRefreshThunk writes it onto the last menu item. Choosing the
 * item refreshes the view and dispatches an update thunk for the current config. Detach clears
 * both the config and the menu items from the store.
 */
package app.sdkconfig

import app.presenter.BasePresenter
import app.config.SiteKey
import app.dispatchers.DispatcherProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import app.logging2.Logger2
import app.menu.model.MenuItem
import app.menu.state.MenuAction
import app.menu.state.menuItemsSelector
import app.message.errorAction
import resources.StringResources
import sdk.config.ConfigAction
import sdk.config.ConfigSelectors.apiKeySelector
import sdk.config.ConfigSelectors.configSelector
import sdk.config.ConfigSelectors.hasSiteKeySelector
import sdk.config.ConfigSelectors.sharedSecretSelector
import sdk.config.ConfigSelectors.siteKeySelector
import sdk.config.ConfigSelectors.thinstanceSelector
import sdk.config.ConfigSelectors.touchpointSelector
import sdk.config.ConfigSelectors.userIdSelector
import sdk.config.ConfigUpdateThunk.createUpdateThunk
import app.store.MapState
import app.store.StoreApi
import app.util.MxoException

public class SdkConfigStateConnectedPresenter(
  private val store: StoreApi<MapState>,
  epicDispatchers: DispatcherProvider,
  logger: Logger2
) : BasePresenter<SdkConfigStateConnectedView>(epicDispatchers, logger), SdkConfigStateConnectedContract {

  override fun attach(theView: SdkConfigStateConnectedView) {
    super.attach(theView)
    try {
      // Runs first so the store already holds the menu item that ConfigAutoRefreshThunk later
      // updates.
      loadScope()

      with(theView) {
        showVersion("1.1.2")
        // The view gets a single snapshot here, and these show calls are not repeated when the
        // state changes later.
        val state = store.state
        showConfig(apiKeySelector(state))
        showTheme(sharedSecretSelector(state))
        showScope(siteKeySelector(state))
        showSettings(thinstanceSelector(state))
        showFeatures(userIdSelector(state))
        showStatus(touchpointSelector(state))
      }

      scope.launch {
        try {
          // With distinctUntilChanged, the item is updated only when the site key check flips, for
          // example from false to true, and not on every state change.
          store.stateFlow.mapConfigState()
            .distinctUntilChanged()
            .collect(ConfigAutoRefreshThunk())
        } catch (e: Exception) {
          logger.e(e)
        }
      }
    } catch (e: Exception) {
      logger.e(e)
    }
  }

  override fun detach() {
    super.detach()

    // Clears the shared store so the config and the menu item do not outlive this view.
    store.dispatch(ConfigAction.ClearConfig)
    store.dispatch(MenuAction.SetMenuItems(emptyList()))
  }

  fun retry() {
    loadScope()
  }

  override fun sendAction(siteKey: SiteKey) {
    store.dispatch(ConfigAction.SetSiteKey(siteKey))
  }

  private fun dispatchState() {
    view?.refreshView()
    val config = configSelector(store.state)
    store.dispatch(createUpdateThunk(config))
  }

  private fun loadScope() {
    try {
      // This local errorAction is the menu item's click handler and hides the imported errorAction
      // function inside the try block. Choosing the item calls dispatchState.
      val errorAction = { dispatchState() }
      store.dispatch(
        MenuAction.SetMenuItems(
          listOf(
            MenuItem(
              title = StringResources.sdkConfigMenuItemTitle,
              enabled = false,
              action = errorAction
            )
          )
        )
      )
    } catch (e: Throwable) {
      // Any other Throwable is wrapped in MxoException, so the store always receives an
      // errorAction built from an MxoException.
      logger.e(e)
      (e as? MxoException)?.let { store.dispatch(errorAction(it)) }
        ?: store.dispatch(errorAction(MxoException(e)))
    }
  }

  // Sets the enabled state of the last menu item to each emitted value.
  private inner class ConfigAutoRefreshThunk :
    FlowCollector<Boolean> {
    /**
     * When the menu is empty, lastOrNull gives null and nothing is dispatched.
     */
    override suspend fun emit(value: Boolean) {
      menuItemsSelector(store.state)
        .lastOrNull()
        ?.copy(enabled = value)
        ?.also {
          store.dispatch(MenuAction.UpdateMenuItem(it))
        }
    }
  }

  private fun Flow<MapState>.mapConfigState(): Flow<Boolean> =
    MappedFlow(this)
}

private class MappingCollector(private val collector: FlowCollector<Boolean>) :
  FlowCollector<MapState> {
  override suspend fun emit(value: MapState) {
    collector.emit(hasSiteKeySelector(value))
  }
}

/**
 * Each collect maps every source state through hasSiteKeySelector, so a state that holds a site
 * key emits true.
 */
private class MappedFlow(private val source: Flow<MapState>) : Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) =
    source.collect(MappingCollector(collector))
}
