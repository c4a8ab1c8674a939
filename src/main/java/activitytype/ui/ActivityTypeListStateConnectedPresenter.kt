/*
 * Connects an activity type picker view to a map-based store, so that the store holds the state
 * and the view only receives what the store emits. Attaching the view sets up a one-item submit
 * menu and then starts, inside one coroutine, a fetch of the list and two observers for the
 * selection and the submit item's enabled state. The observer that pushes the list to the view
 * starts only after the fetch finishes. The view's callbacks dispatch store actions, and most
 * failures are logged and turned into message actions, using the MxoException message first and a
 * fixed error code when that dispatch returns null. Detaching resets the store and clears the
 * menu.
 */
package activitytype.ui

import activitytypelist.ActivityTypeAction
import activitytypelist.hasSelection
import activitytypelist.selectedActivity
import activitytypelist.visibleActivities
import activitytypelist.activityTypeListFetch
import activitytypelist.selectActivity
import app.activity.ActivityType
import app.config.StoreAction as Actions
import app.designtime.interaction.CaptureStrings
import app.diagnostics.ActivityTypeError
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.menu.state.MenuAction
import app.menu.model.MenuItem
import app.menu.state.menuItemsSelector
import app.message.mxoExceptionMessageAction
import app.message.systemCodeMessageAction
import app.presenter.BasePresenter
import app.store.MapState
import app.store.StoreApi
import app.util.InlineText
import app.util.MxoException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Keeps no state of its own: the list, the filter, the selection and the menu items all live in
 * the store, and the view comes from BasePresenter.
 */
internal class ActivityTypeListStateConnectedPresenter(
    private val store: StoreApi<MapState>,
    logger: Logger2,
    coroutineDispatchers: DispatcherProvider,
) : BasePresenter<ActivityTypePresenter>(coroutineDispatchers, logger), ActivityTypeView {

    /**
     * The returned handle belongs to the completion callback and disposing it only removes that
     * callback; it does not cancel the fetch.
     */
    private fun fetchActivityTypes(scope: CoroutineScope): DisposableHandle {
        return scope.launch {
            runCatching {
                // If the dispatch result is not a Flow, the safe cast gives null and an empty list
                // is stored instead.
                val type = store.dispatch(activityTypeListFetch()) as? Flow<List<ActivityType>>
                // Takes only the first emitted list and then stops collecting.
                val list = type?.first()
                store.dispatch(ActivityTypeAction.UpdateActivityTypes(list ?: emptyList()))
            }.onFailure { cause ->
                if (cause is CancellationException) throw cause
                // Cancellation has already been rethrown above, so only real failures reach the
                // user as messages.
                when (cause) {
                    is MxoException -> {
                        logger.log(cause)
                        store.dispatch(mxoExceptionMessageAction(cause))
                    }

                    else -> {
                        logger.log(cause)
                        store.dispatch(systemCodeMessageAction(ActivityTypeError.ERROR_RETRIEVING_ACTIVITY_TYPES))
                    }
                }
            }
        }.invokeOnCompletion {
            // once the fetch has finished, start observing the list
            observeActivityTypeList(scope)
        }
    }

    /**
     * Observes the activity type list, pushing updates to the view
     */
    private fun observeActivityTypeList(scope: CoroutineScope) = scope.launch {
        // Runs until its scope is cancelled and pushes a list only when the visible list differs
        // from the previous one.
        try {
            store.stateFlow
                .map { visibleActivities(it) }
                .distinctUntilChanged()
                .collect { activityTypes -> view?.showActivityTypes(activityTypes) }
        } catch (cause: Exception) {
            logger.log(cause)
            // A cancellation ends the observer with a log entry but no user message; the class
            // name check also catches cancellation types that fail the instanceof test.
            if (cause !is CancellationException && cause::class.java.simpleName != "CancellationException") {
                // An MxoException whose message dispatch returns null falls back to the generic
                // retrieval error code.
                when (cause) {
                    is MxoException -> if (store.dispatch(mxoExceptionMessageAction(cause)) == null) {
                        store.dispatch(systemCodeMessageAction(ActivityTypeError.ERROR_RETRIEVING_ACTIVITY_TYPES))
                    }

                    else -> store.dispatch(systemCodeMessageAction(ActivityTypeError.ERROR_RETRIEVING_ACTIVITY_TYPES))
                }
            }
        }
    }

    /**
     * Observes the selected activity type, pushing it to the view whenever one is selected.
     */
    private fun observeActivityTypeSelected(scope: CoroutineScope) = scope.launch {
        // Null selections are skipped, so clearing the selection never calls the view.
        try {
            store.stateFlow
                .map { selectedActivity(it) }
                .distinctUntilChanged()
                .collect { selectedType -> if (selectedType != null) view?.updateActivityType(selectedType) }
        } catch (cause: Exception) {
            logger.log(cause)
            if (cause !is CancellationException && cause::class.java.simpleName != "CancellationException") {
                when (cause) {
                    is MxoException -> if (store.dispatch(mxoExceptionMessageAction(cause)) == null) {
                        store.dispatch(systemCodeMessageAction(ActivityTypeError.ERROR_RETRIEVING_ACTIVITY_TYPES))
                    }

                    else -> store.dispatch(systemCodeMessageAction(ActivityTypeError.ERROR_RETRIEVING_ACTIVITY_TYPES))
                }
            }
        }
    }

    /**
     * Keeps the enabled state of the last menu item in sync with the selection.
     */
    private fun observeSubmitEnabled(scope: CoroutineScope) = scope.launch {
        // Each change in hasSelection rewrites only the last current menu item with the new
        // enabled flag, and does nothing if the menu is empty.
        try {
            store.stateFlow
                .map { hasSelection(it) }
                .distinctUntilChanged()
                .collect { enabled ->
                    menuItemsSelector(store.state)
                        .lastOrNull()
                        ?.let { item ->
                            store.dispatch(MenuAction.UpdateMenuItem(item.copy(enabled = enabled)))
                        }
                }
        } catch (cause: Exception) {
            logger.log(cause)
            // Unlike the other observers, this one rethrows cancellation after logging it.
            if (cause is CancellationException) throw cause
            when (cause) {
                is MxoException -> if (store.dispatch(mxoExceptionMessageAction(cause)) == null) {
                    // A null result from the first dispatch is retried with the cause wrapped in a
                    // new MxoException.
                    store.dispatch(mxoExceptionMessageAction(MxoException(cause)))
                }

                else -> store.dispatch(mxoExceptionMessageAction(MxoException(cause)))
            }
        }
    }

    /**
     * Submits whatever selection the store holds when the menu item runs, passing it on even when
     * it is null.
     */
    private fun submitActivityType() {
        try {
            store.dispatch(selectActivity(selectedActivity(store.state)))
        } catch (cause: Exception) {
            logger.log(cause)
            when (cause) {
                is MxoException -> if (store.dispatch(mxoExceptionMessageAction(cause)) == null) {
                    store.dispatch(systemCodeMessageAction(ActivityTypeError.ERROR_SUBMITTING_ACTIVITY_TYPE))
                }

                else -> store.dispatch(systemCodeMessageAction(ActivityTypeError.ERROR_SUBMITTING_ACTIVITY_TYPE))
            }
        }
    }

    /**
     * Replaces the whole menu with a single submit item whose starting enabled flag follows the
     * current selection; observeSubmitEnabled keeps that flag current after that. Failures here
     * are only logged.
     */
    private fun addSubmitAction() {
        try {
            store.dispatch(
                MenuAction.SetMenuItems(
                    listOf(
                        MenuItem(
                            title = CaptureStrings.ACTIVITY_TYPE_SUBMIT_LABEL,
                            enabled = hasSelection(store.state),
                            action = ::submitActivityType,
                        )
                    )
                )
            )
        } catch (cause: Exception) {
            logger.log(cause)
        }
    }

    /**
     * Passes the view's choice to the store as it is, null included.
     */
    override fun selectActivityType(selectedActivity: ActivityType?) {
        try {
            store.dispatch(ActivityTypeAction.UpdateSelectedActivityType(selectedActivity))
        } catch (cause: Exception) {
            logger.log(cause)
            when (cause) {
                is MxoException -> if (store.dispatch(mxoExceptionMessageAction(cause)) == null) {
                    store.dispatch(systemCodeMessageAction(ActivityTypeError.ERROR_SELECTING_ACTIVITY_TYPE))
                }

                else -> store.dispatch(systemCodeMessageAction(ActivityTypeError.ERROR_SELECTING_ACTIVITY_TYPE))
            }
        }
    }

    override fun attach(theView: ActivityTypePresenter) {
        super.attach(theView)
        try {
            addSubmitAction()
            // The three jobs share this coroutine's scope, and the list observer launched from the
            // fetch's completion callback joins it as well, so cancelling this coroutine stops all
            // of them.
            scope.launch {
                fetchActivityTypes(this)
                observeSubmitEnabled(this)
                observeActivityTypeSelected(this)
            }
        } catch (cause: Exception) {
            // Only synchronous failures are caught here; addSubmitAction already handles its own
            // errors, and failures inside the launched jobs stay in those jobs.
            logger.log(cause)
            when (cause) {
                is MxoException -> if (store.dispatch(mxoExceptionMessageAction(cause)) == null) {
                    store.dispatch(mxoExceptionMessageAction(MxoException(cause)))
                }

                else -> store.dispatch(mxoExceptionMessageAction(MxoException(cause)))
            }
        }
    }

    override fun search(query: String?) {
        try {
            // A null or empty query clears the name filter, so "" becomes null while "run" becomes
            // InlineText("run").
            store.dispatch(ActivityTypeAction.UpdateFilterByName(if (query.isNullOrEmpty()) null else InlineText(query)))
        } catch (cause: Exception) {
            logger.log(cause)
            when (cause) {
                is MxoException -> if (store.dispatch(mxoExceptionMessageAction(cause)) == null) {
                    store.dispatch(systemCodeMessageAction(ActivityTypeError.ERROR_SEARCHING_ACTIVITY_TYPE))
                }

                else -> store.dispatch(systemCodeMessageAction(ActivityTypeError.ERROR_SEARCHING_ACTIVITY_TYPE))
            }
        }
    }

    override fun detach() {
        super.detach()
        // The store is reset first and the menu is cleared after, so no submit item stays visible
        // once the view has gone.
        store.dispatch(Actions.Reset)
        store.dispatch(MenuAction.SetMenuItems(emptyList()))
    }

    override fun refresh() {
        // Rebuilds the submit item so that its enabled flag matches the current selection.
        addSubmitAction()
    }
}
