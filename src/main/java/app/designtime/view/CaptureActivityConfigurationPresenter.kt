/*
 * Connects a view to a capture activity held in a shared store, keeping no state of its own beyond
 * the attached view. On attach it sets up one menu item, loads any existing activity by id and
 * seeds the store with it, then starts concurrent collectors on the store's state flow that pass
 * each distinct selected value to the view or to the menu item's enabled flag. Choosing the menu
 * item upserts the current selections and dispatches a create action with the result. Every
 * coroutine logs failures and turns them into message actions, except cancellation, which is
 * logged and then ignored.
 */
package app.designtime.view

import app.capture.actions.createCaptureActivityAction
import app.capture.activity.CaptureActivitySelectors
import app.capture.activity.CaptureActivityUpdate
import app.capture.activity.captureActivityConfigurationFetchExisting
import app.capture.activity.createDispatchAction
import app.capture.activity.createStartupAction
import app.capture.activity.createUpsertAction
import app.designtime.interaction.CaptureStrings
import app.diagnostics.CaptureErrorCode.ERROR_ACTIVITY_CONFIGURATION
import app.diagnostics.CaptureErrorCode.ERROR_CAPTURE_CONFIGURATION
import app.diagnostics.CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ACTIVITY
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.menu.model.MenuItem
import app.menu.state.MenuAction
import app.menu.state.menuItemsSelector
import app.message.mxoExceptionMessageAction
import app.message.systemCodeMessageAction
import app.presenter.BasePresenter
import app.store.MapState
import app.store.StoreApi
import app.util.MxoException
import app.util.logException
import capture.activity.http.CaptureActivity
import elvelor.ElveLor
import app.activity.ActivityType
import proposition.Proposition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.CancellationException

/**
 * All work goes through store dispatches and selectors; view calls use safe calls because the view
 * may be absent before attach or after detach.
 */
internal class CaptureActivityConfigurationPresenter(
    private val store: StoreApi<MapState>,
    coroutineDispatchers: DispatcherProvider,
    logger: Logger2,
) : BasePresenter<ScreenListener>(coroutineDispatchers, logger), CaptureActivityConfigurationContract {

    /**
     * Does nothing when the store holds no id. The dispatch result is cast to a flow, and only its
     * first element is used; an empty flow gives null and leaves the store untouched.
     */
    private fun fetchConfiguration(scope: CoroutineScope) = scope.launch {
        try {
            val id = CaptureActivitySelectors.idSelector(store.state)

            val configuration = id?.let {
                // The cast is unchecked, so a dispatch returning a non-flow fails at firstOrNull
                // and is handled by the generic catch below.
                store.dispatch(captureActivityConfigurationFetchExisting(it)) as Flow<CaptureActivity?>
            }

            configuration?.firstOrNull()?.let { activity ->
                store.dispatch(CaptureActivityUpdate.CaptureActivity(activity))
                // The same fetched activity is stored both as the current value and as the
                // original.
                store.dispatch(CaptureActivityUpdate.OriginalCaptureActivity(activity))

                view?.onWorkspacesLoaded(activity)

                // Each related object is dispatched only when it has a non-null id; the
                // default-instance fallback applies only if the property reads null a second time.
                activity.proposition?.id?.let {
                    store.dispatch(CaptureActivityUpdate.Proposition(activity.proposition ?: Proposition()))
                }

                activity.elveLor?.id?.let {
                    store.dispatch(CaptureActivityUpdate.ElveLor(activity.elveLor ?: ElveLor()))
                }

                activity.activityType?.id?.let {
                    store.dispatch(CaptureActivityUpdate.ActivityType(activity.activityType ?: ActivityType()))
                }
            }
        } catch (throwable: MxoException) {
            // MxoException is caught first so it is reported as is rather than wrapped again
            // below.
            logger.logException(throwable)
            store.dispatch(
                mxoExceptionMessageAction(throwable)
            )
        } catch (throwable: Throwable) {
            logger.logError(throwable)
            // Catching Throwable also catches coroutine cancellation; returning here keeps a
            // cancelled fetch silent. The simple-name test also matches any other class with that
            // name.
            if (throwable is CancellationException || throwable.javaClass.simpleName == "CancellationException") return@launch
            store.dispatch(mxoExceptionMessageAction(MxoException(throwable)))
        }
    }

    /**
     * Null activities are dropped, and distinctUntilChanged uses equals, so the view sees an
     * activity only when it differs from the previous one. Collection suspends until the flow ends
     * or the job is cancelled.
     */
    private fun observeConfiguration(scope: CoroutineScope) = scope.launch {
        try {
            store.stateFlow
                .mapNotNull {
                    CaptureActivitySelectors.activitySelector(it)
                }
                .distinctUntilChanged()
                .collect { view?.onWorkspacesLoaded(it) }
        } catch (throwable: Throwable) {
            logger.logError(throwable)
            // Cancellation of the collecting job is expected and not reported
            if (throwable is CancellationException || throwable.javaClass.simpleName == "CancellationException"
                || throwable.message?.lowercase(Locale.ROOT) == "job was cancelled"
            ) return@launch

            // Short-circuit fallback. A non-MxoException goes straight to the system-code message.
            // An MxoException is first dispatched as its own message, and only if that dispatch
            // returns null is the system-code message sent as well.
            if (throwable !is MxoException || store.dispatch(mxoExceptionMessageAction(throwable)) == null)
                store.dispatch(systemCodeMessageAction(ERROR_CAPTURE_CONFIGURATION))
        }
    }

    /**
     * Uses map, not mapNotNull, so every distinct changed value reaches the menu. It rewrites only
     * the last menu item and does nothing when the list is empty. It depends on sendInitialState
     * having set that item earlier in attach.
     */
    private fun observeMenuEnabled(scope: CoroutineScope) = scope.launch {
        try {
            store.stateFlow
                .map {
                    CaptureActivitySelectors.changedSelector(it)
                }
                .distinctUntilChanged()
                .collect { changed ->
                    menuItemsSelector(store.state).lastOrNull()?.copy(enabled = changed)?.let {
                        store.dispatch(MenuAction.UpdateMenuItem(it))
                    }
                }
        } catch (throwable: Throwable) {
            logger.logError(throwable)
            if (throwable is CancellationException || throwable.javaClass.simpleName == "CancellationException") return@launch
            // Unlike the other observers, the fallback wraps the throwable in an MxoException
            // instead of sending a system code.
            if (throwable !is MxoException || store.dispatch(mxoExceptionMessageAction(throwable)) == null)
                store.dispatch(mxoExceptionMessageAction(MxoException(throwable)))
        }
    }

    /**
     * Each distinct non-null value from pointSelector is passed to the view's onFetchFailed.
     */
    private fun observeSelectedActivityType(scope: CoroutineScope) = scope.launch {
        try {
            store.stateFlow
                .mapNotNull {
                    CaptureActivitySelectors.pointSelector(it)
                }
                .distinctUntilChanged()
                .collect { view?.onFetchFailed(it) }
        } catch (throwable: Throwable) {
            logger.logError(throwable)
            if (throwable is CancellationException || throwable.javaClass.simpleName == "CancellationException") return@launch

            if (throwable !is MxoException || store.dispatch(mxoExceptionMessageAction(throwable)) == null)
                store.dispatch(systemCodeMessageAction(ERROR_CAPTURE_CONFIGURATION))
        }
    }

    /**
     * Each distinct non-null value from channelSelector is passed to the view's onLoginStarted.
     */
    private fun observeSelectedElveLor(scope: CoroutineScope) = scope.launch {
        try {
            store.stateFlow
                .mapNotNull {
                    CaptureActivitySelectors.channelSelector(it)
                }
                .distinctUntilChanged()
                .collect { view?.onLoginStarted(it) }
        } catch (throwable: Throwable) {
            logger.logError(throwable)
            if (throwable is CancellationException || throwable.javaClass.simpleName == "CancellationException") return@launch

            if (throwable !is MxoException || store.dispatch(mxoExceptionMessageAction(throwable)) == null)
                store.dispatch(systemCodeMessageAction(ERROR_CAPTURE_CONFIGURATION))
        }
    }

    /**
     * Each distinct non-null value from contextSelector is passed to the view's
     * onWorkspaceSelected.
     */
    private fun observeSelectedProposition(scope: CoroutineScope) = scope.launch {
        try {
            store.stateFlow
                .mapNotNull {
                    CaptureActivitySelectors.contextSelector(it)
                }
                .distinctUntilChanged()
                .collect { view?.onWorkspaceSelected(it) }
        } catch (throwable: Throwable) {
            logger.logError(throwable)
            if (throwable is CancellationException || throwable.javaClass.simpleName == "CancellationException") return@launch

            if (throwable !is MxoException || store.dispatch(mxoExceptionMessageAction(throwable)) == null)
                store.dispatch(systemCodeMessageAction(ERROR_CAPTURE_CONFIGURATION))
        }
    }

    /**
     * Runs synchronously and replaces the whole menu with a single item. The item starts enabled
     * according to the current changed value, and its action launches an upsert in the presenter's
     * scope.
     */
    private fun sendInitialState() {
        try {
            val changed = CaptureActivitySelectors.changedSelector(store.state)
            store.dispatch(
                MenuAction.SetMenuItems(
                    listOf(
                        MenuItem(
                            CaptureStrings.menuLabel,
                            changed,
                            { upsertConfiguration(scope) }
                        )
                    )
                )
            )
        } catch (throwable: Throwable) {
            logger.error(ERROR_CAPTURE_CONFIGURATION, throwable)
            if (throwable !is MxoException || store.dispatch(mxoExceptionMessageAction(throwable)) == null)
                store.dispatch(mxoExceptionMessageAction(MxoException(throwable)))
        }
    }

    /**
     * Requires an activity in the store. If there is none, the MxoException thrown here is caught
     * by the first handler and shown as its message. The other three selections are passed on even
     * when null.
     */
    private fun upsertConfiguration(scope: CoroutineScope) = scope.launch {
        try {
            val attribute = CaptureActivitySelectors.activitySelector(store.state)
                ?: throw MxoException(NullPointerException("Capture Attribute Configuration"), ERROR_UPSERTING_CAPTURE_ACTIVITY)
            val proposition = CaptureActivitySelectors.contextSelector(store.state)
            val type = CaptureActivitySelectors.pointSelector(store.state)
            val attr = CaptureActivitySelectors.channelSelector(store.state)
            // first() throws NoSuchElementException if the upsert flow emits nothing. The generic
            // handler then reports ERROR_UPSERTING_CAPTURE_ACTIVITY.
            val upsertObserve = (store.dispatch(
                createUpsertAction(attribute, proposition, type, attr)
            ) as Flow<CaptureActivity>).first()

            // The create action receives the upserted activity together with the same proposition
            // and type that were sent to the upsert.
            store.dispatch(
                createCaptureActivityAction(upsertObserve, proposition, type)
            )
        } catch (throwable: MxoException) {
            logger.logException(throwable)
            store.dispatch(
                mxoExceptionMessageAction(throwable)
            )
        } catch (throwable: Throwable) {
            logger.logError(throwable)
            // Same cancellation test as elsewhere, inverted, so only non-cancellation failures
            // produce a message.
            if (throwable !is CancellationException && throwable.javaClass.simpleName != "CancellationException")
                store.dispatch(systemCodeMessageAction(ERROR_UPSERTING_CAPTURE_ACTIVITY))
        }
    }

    /**
     * Failures in these simple contract methods are only logged and never shown to the user.
     */
    override fun setLoading(loading: Boolean) {
        try {
            store.dispatch(CaptureActivityUpdate.Completion(loading))
        } catch (throwable: Throwable) {
            logger.error(ERROR_ACTIVITY_CONFIGURATION, throwable)
        }
    }

    override fun showError() {
        try {
            store.dispatch(createDispatchAction())
        } catch (throwable: Throwable) {
            logger.error(ERROR_CAPTURE_CONFIGURATION, throwable)
        }
    }

    /**
     * super.attach runs first, presumably so the view is set before any collector calls it.
     * sendInitialState runs before the launch so that the menu item exists for observeMenuEnabled.
     * Each helper receives the outer coroutine as its scope, so all six run as concurrent children
     * and each handles its own errors.
     */
    override fun attach(theView: ScreenListener) {
        super.attach(theView)
        try {
            sendInitialState()
            scope.launch {
                try {
                    fetchConfiguration(this)
                    observeMenuEnabled(this)
                    observeSelectedActivityType(this)
                    observeSelectedProposition(this)
                    observeSelectedElveLor(this)
                    observeConfiguration(this)
                } catch (throwable: MxoException) {
                    // These handlers catch only failures in starting the children; errors inside a
                    // child are handled by that child.
                    logger.logException(throwable)
                } catch (throwable: Throwable) {
                    logger.error(ERROR_CAPTURE_CONFIGURATION, throwable)
                }
            }
        } catch (throwable: Throwable) {
            // Covers failures in launching; sendInitialState already catches its own.
            logger.error(ERROR_ACTIVITY_CONFIGURATION, throwable)
            store.dispatch(
                systemCodeMessageAction(ERROR_ACTIVITY_CONFIGURATION)
            )
        }
    }

    /**
     * After the base detach, resets the activity state and empties the menu, removing the item
     * that sendInitialState added.
     */
    override fun detach() {
        super.detach()

        store.dispatch(CaptureActivityUpdate.Nothing)
        store.dispatch(MenuAction.SetMenuItems(listOf()))
    }

    override fun dismiss() {
        try {
            store.dispatch(createStartupAction())
        } catch (throwable: Throwable) {
            logger.error(ERROR_CAPTURE_CONFIGURATION, throwable)
        }
    }

    /**
     * Rebuilds the menu item so its enabled flag reflects the current changed value.
     */
    override fun refresh() {
        sendInitialState()
    }

    override fun setVisible(visible: Boolean) {
        try {
            store.dispatch(CaptureActivityUpdate.Enabled(visible))
        } catch (throwable: Throwable) {
            logger.error(ERROR_ACTIVITY_CONFIGURATION, throwable)
        }
    }

    override fun showMessage(message: String) {
        try {
            // The given string is stored as the activity name through the Name update.
            store.dispatch(CaptureActivityUpdate.Name(message))
        } catch (throwable: Throwable) {
            logger.error(ERROR_ACTIVITY_CONFIGURATION, throwable)
        }
    }
}
