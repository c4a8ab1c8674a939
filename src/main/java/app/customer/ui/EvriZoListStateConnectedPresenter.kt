/*
 * Binds a list-and-selection screen to a shared store. On attach it installs a single Submit menu
 * item, then starts coroutines that fetch the list and keep the view and that menu item in step
 * with store state. View callbacks dispatch actions into the store, and the observers read derived
 * values from `store.stateFlow` back out to the view or the menu. The list observer starts only
 * after the fetch job ends, however it ended. Failures are logged and dispatched as message
 * actions rather than thrown, and detach clears the list state and empties the menu.
 */
package app.customer.ui

import app.attributes.Actions
import app.attributes.AttributeActions
import app.attributes.fetchEffect
import app.attributes.filteredAttributes
import app.attributes.selectedAttributeSelector as selectedAttribute
import app.attributes.selectedAttributeHasId
import elvelor.ElveLor
import dramevan.DrameVanScope
import app.designtime.interaction.CaptureStrings
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.menu.state.MenuAction
import app.menu.model.MenuItem
import app.menu.state.menuItemsSelector
import app.message.mxoExceptionMessageAction
import app.presenter.BasePresenter
import app.navigation.navigateToDirection
import app.store.MapState
import app.store.StoreApi
import app.util.MxoException
import app.util.InlineText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class EvriZoListStateConnectedPresenter(
    private val store: StoreApi<MapState>,
    logger: Logger2,
    coroutineDispatchers: DispatcherProvider
) : BasePresenter<ElveLorPresenter>(coroutineDispatchers, logger), ElveLorView {

    /**
     * Returns the handle from `invokeOnCompletion`, not the `Job`, so disposing it would stop the
     * list observer from ever starting, and it cannot cancel the fetch.
     */
    private fun fetch(coroutineScope: CoroutineScope): DisposableHandle {
        return coroutineScope.launch {
            try {
                // The effect's result is cast to a flow and only its first emission is kept. A
                // non-flow or null result loads an empty list instead.
                val list = (store.dispatch(fetchEffect()) as? Flow<List<ElveLor>>)?.first() ?: listOf()
                store.dispatch(Actions.AttributesLoaded(list))
            } catch (me: MxoException) {
                logger.log(me)
                store.dispatch(mxoExceptionMessageAction(me))
            } catch (ce: CancellationException) {
                // Rethrown so that cancelling the scope is not reported as an error; this catch
                // must come before the `Throwable` one, which would otherwise swallow it.
                throw ce
            } catch (t: Throwable) {
                // Any other failure, including `first()` on a flow that completes without
                // emitting, is wrapped so the message action always receives an `MxoException`.
                logger.error(t)
                store.dispatch(mxoExceptionMessageAction(MxoException(t)))
            }
        }.invokeOnCompletion {
            // The list is observed only once the initial fetch has finished
            observeAttributeList(coroutineScope)
        }
    }

    private fun observeAttributeList(coroutineScope: CoroutineScope): Job {
        return coroutineScope.launch {
            try {
                // `distinctUntilChanged` compares lists by element equality, so a new but equal
                // filtered list does not redraw the view.
                store.stateFlow.map { filteredAttributes(it) }
                    .distinctUntilChanged()
                    .collect(object : FlowCollector<List<ElveLor>> {
                        override suspend fun emit(value: List<ElveLor>) {
                            view?.showAttributes(value)
                        }
                    })
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                // Once an error reaches here, collection has ended and the view gets no further
                // list updates until the next attach.
                logger.error(e)
                (e as? MxoException)?.let {
                    store.dispatch(mxoExceptionMessageAction(it))
                } ?: store.dispatch(mxoExceptionMessageAction(MxoException(e)))
            }
        }
    }

    private fun observeAttributeSelected(coroutineScope: CoroutineScope): Job {
        return coroutineScope.launch {
            try {
                store.stateFlow.map { selectedAttribute(it) }
                    .distinctUntilChanged()
                    .collect(object : FlowCollector<ElveLor?> {
                        override suspend fun emit(value: ElveLor?) {
                            // Null selections are dropped, but `distinctUntilChanged` still
                            // records them, so the sequence A, null, A reaches the view as A, A.
                            if (value != null) view?.onAttributeChanged(value)
                        }
                    })
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                logger.error(e)
                (e as? MxoException)?.let {
                    store.dispatch(mxoExceptionMessageAction(it))
                } ?: store.dispatch(mxoExceptionMessageAction(MxoException(e)))
            }
        }
    }

    private fun observeSubmitEnabled(coroutineScope: CoroutineScope): Job {
        return coroutineScope.launch {
            try {
                store.stateFlow.map { selectedAttributeHasId(it) }
                    .distinctUntilChanged()
                    .collect(object : FlowCollector<Boolean> {
                        override suspend fun emit(value: Boolean) {
                            // Updates only the last menu item, which is the Submit item set by
                            // `updateSubmitButton`. With an empty menu, as after detach, nothing
                            // is dispatched.
                            menuItemsSelector(store.state).lastOrNull()?.let {
                                store.dispatch(MenuAction.UpdateMenuItem(it.copy(enabled = value)))
                            }
                        }
                    })
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                logger.error(e)
                (e as? MxoException)?.let {
                    store.dispatch(mxoExceptionMessageAction(it))
                } ?: store.dispatch(mxoExceptionMessageAction(MxoException(e)))
            }
        }
    }

    /**
     * Reads the selection when Submit is pressed, not when the menu item was built.
     */
    private fun applyAttributeChange() {
        try {
            val attribute = selectedAttribute(store.state)
            store.dispatch(AttributeActions.change(attribute))
        } catch (e: Exception) {
            logger.error(e)
            (e as? MxoException)?.let {
                store.dispatch(mxoExceptionMessageAction(it))
            } ?: store.dispatch(mxoExceptionMessageAction(MxoException(e)))
        }
    }

    /**
     * Failures here are only logged, with no message shown.
     */
    private fun updateSubmitButton() {
        try {
            // `enabled` is taken from the current state. `observeSubmitEnabled` keeps it current
            // after that.
            store.dispatch(
                MenuAction.SetMenuItems(
                    listOf(
                        MenuItem(
                            title = CaptureStrings.SUBMIT,
                            enabled = selectedAttributeHasId(store.state),
                            action = { applyAttributeChange() }
                        )
                    )
                )
            )
        } catch (e: Exception) {
            logger.error(e)
        }
    }

    override fun attach(theView: ElveLorPresenter) {
        super.attach(theView)
        try {
            // Runs before the observers launch, so the first emission of `observeSubmitEnabled`
            // finds a menu item to update.
            updateSubmitButton()
            // The three jobs are children of one coroutine in `scope`, so cancelling `scope` stops
            // the fetch and every observer together.
            scope.launch {
                fetch(this)
                observeSubmitEnabled(this)
                observeAttributeSelected(this)
            }
        } catch (e: Exception) {
            logger.error(e)
            (e as? MxoException)?.let {
                store.dispatch(mxoExceptionMessageAction(it))
            } ?: store.dispatch(mxoExceptionMessageAction(MxoException(e)))
        }
    }

    override fun showMessage(message: InlineText?) {
        try {
            // A null message, or one whose value is null or empty, is dispatched as null rather
            // than as empty text.
            store.dispatch(Actions.DisplayFilterChanged(if (message?.value.isNullOrEmpty()) null else message))
        } catch (e: Exception) {
            logger.error(e)
            (e as? MxoException)?.let {
                store.dispatch(mxoExceptionMessageAction(it))
            } ?: store.dispatch(mxoExceptionMessageAction(MxoException(e)))
        }
    }

    override fun onAttributeSelected(attribute: ElveLor?) {
        try {
            // A null attribute is dispatched as well, so the view can clear the selection.
            store.dispatch(Actions.AttributeSelected(attribute))
        } catch (e: Exception) {
            logger.error(e)
            (e as? MxoException)?.let {
                store.dispatch(mxoExceptionMessageAction(it))
            } ?: store.dispatch(mxoExceptionMessageAction(MxoException(e)))
        }
    }

    override fun detach() {
        super.detach()
        // Clears the list state, then empties the menu. After that, `observeSubmitEnabled` has no
        // item to update.
        store.dispatch(Actions.Clear)
        store.dispatch(MenuAction.SetMenuItems(emptyList()))
    }

    override fun start() {
        // Replaces the whole menu with a fresh Submit item, enabled according to the current
        // selection.
        updateSubmitButton()
    }

    override fun dismiss() {
        try {
            // Leaves this screen through the store's navigation action rather than by calling the
            // view.
            store.dispatch(navigateToDirection(DrameVanScope))
        } catch (e: Exception) {
            logger.error(e)
            (e as? MxoException)?.let {
                store.dispatch(mxoExceptionMessageAction(it))
            } ?: store.dispatch(mxoExceptionMessageAction(MxoException(e)))
        }
    }
}
