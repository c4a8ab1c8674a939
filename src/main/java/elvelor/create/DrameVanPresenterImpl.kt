/*
 * Drives a single-item menu in the shared store for the ElveLor create screen. On attach it sets
 * that item, enabled only while elveLorSelector returns non-null, then collects the store's state
 * flow and re-enables or disables the last menu item when that nullness changes. Choosing the item
 * resets the ElveLor state and dispatches selectAttributeType with the value read just before the
 * reset. Failures are logged and dispatched as message actions, wrapped in MxoException when they
 * are not one already; detach empties the menu.
 */
package elvelor.create

import app.designtime.interaction.CaptureStrings
import app.dispatchers.DispatcherProvider
import app.logging.Logger
import app.menu.model.MenuItem
import app.menu.state.MenuAction
import app.menu.state.menuItemsSelector
import app.message.toMessageAction
import app.presenter.BasePresenter
import app.store.MapState
import app.store.StoreApi
import app.util.MxoException as AppException
import elvelor.ElveLor
import elvelor.state.ElveLorAction
import elvelor.state.elveLorSelector
import elvelor.state.selectAttributeType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class DrameVanPresenterImpl(
    private val store: StoreApi<MapState>,
    logger: Logger,
    coroutineDispatchers: DispatcherProvider,
) : BasePresenter<DrameVanView>(coroutineDispatchers, logger),
    DrameVanPresenter {

    /**
     * Menu item action. The selection is read before ResetElveLorAction is dispatched, so
     * selectAttributeType gets the value as it stood when the item was chosen.
     */
    private fun loadAttribute() {
        try {
            val attribute = elveLorSelector(store.state)
            store.dispatch(ElveLorAction.ResetElveLorAction)
            store.dispatch(selectAttributeType(attribute))
        } catch (e: Exception) {
            logger.error(e)
            (e as? AppException)?.let { store.dispatch(it.toMessageAction()) }
                ?: store.dispatch(AppException(e).toMessageAction())
        }
    }

    /**
     * Replaces the whole menu list with one item. Its enabled flag is a snapshot of the current
     * selection; the collector started in attach keeps it current afterwards.
     */
    private fun showCreateForm() {
        try {
            store.dispatch(
                MenuAction.SetMenuItems(
                    listOf(
                        MenuItem(
                            title = CaptureStrings.titleId,
                            enabled = elveLorSelector(store.state) != null,
                            action = { loadAttribute() },
                        ),
                    ),
                ),
            )
        } catch (e: Throwable) {
            logger.error(e)
            (e as? AppException)?.let { store.dispatch(it.toMessageAction()) }
                ?: store.dispatch(AppException(e).toMessageAction())
        }
    }

    override fun attach(theView: DrameVanView) {
        super.attach(theView)
        try {
            // Setup the menu with the defaults
            showCreateForm()
            // Make sure the menu is always up to date
            scope.launch {
                // Because of distinctUntilChanged, moving from one non-null selection to another
                // dispatches nothing; only a change from null to non-null, or back, sends an
                // UpdateMenuItem. With an empty menu, lastOrNull skips the update.
                try {
                    // Watch the store for changes
                    store.stateFlow
                        .map {
                            // To determine when the "create" menu should be shown
                            elveLorSelector(it)
                        }
                        .map {
                            // Let only the status of that selected state bubble up
                            it != null
                        }
                        .distinctUntilChanged()
                        .collect { isEnabled ->
                            menuItemsSelector(store.state).lastOrNull()?.let { menuItem ->
                                store.dispatch(
                                    MenuAction.UpdateMenuItem(
                                        menuItem.copy(enabled = isEnabled),
                                    ),
                                )
                            }
                        }
                } catch (e: Throwable) {
                    // Cancellation is rethrown so that stopping the scope ends collection without
                    // being reported as an error.
                    if (e is CancellationException) throw e
                    logger.error(e)
                    (e as? AppException)?.let { store.dispatch(it.toMessageAction()) }
                        ?: store.dispatch(AppException(e).toMessageAction())
                }
            }
        } catch (e: Throwable) {
            // Only synchronous setup failures reach here; errors inside the launched coroutine are
            // handled by the inner catch.
            logger.error(e)
            (e as? AppException)?.let { store.dispatch(it.toMessageAction()) }
                ?: store.dispatch(AppException(e).toMessageAction())
        }
    }

    override fun detach() {
        super.detach()
        // Empties the menu list that attach filled, so the item and its loadAttribute callback no
        // longer appear.
        store.dispatch(MenuAction.SetMenuItems(emptyList()))
    }

    override fun saveAttribute(attribute: ElveLor?) {
        try {
            // The attribute is dispatched as given, including null.
            store.dispatch(ElveLorAction.UpdateElveLorToCreate(attribute))
        } catch (e: Exception) {
            logger.error(e)
            (e as? AppException)?.let { store.dispatch(it.toMessageAction()) }
                ?: store.dispatch(AppException(e).toMessageAction())
        }
    }

    override fun refresh() {
        // Rebuilds the menu from the current state, overwriting any menu items set since attach.
        showCreateForm()
    }
}
