/*
 * Connects a store-backed capture attribute screen to a ScreenHost view. On attach it sets the
 * menu to one save item, then launches child coroutines: one fetches the workspace's existing
 * attribute into the store once, and three watch store state through small Flow adapters that
 * filter or map each MapState and pass distinct values to sinks that update the view or the last
 * menu item. The save item launches upsert, which builds an upsert action from the current
 * attribute and elveLor, dispatches it, and dispatches the returned pair as a create action.
 * release clears the update state and the menu items. Most failures are logged and turned into
 * message actions dispatched to the store.
 */
package app.screen

import app.capture.actions.createCaptureAttributeAction
import app.capture.attribute.AttributeValues
import app.capture.update.CaptureAttributeSelectors
import app.capture.update.CaptureAttributeUpdate
import app.capture.update.captureAttributeConfigurationUpsert
import app.capture.update.captureAttributeConfigurationListScreenSubscription
import app.capture.update.fetchExisting
import app.designtime.interaction.CaptureStrings
import app.diagnostics.CaptureErrorCode
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.menu.model.MenuItem
import app.menu.state.MenuAction
import app.menu.state.menuItemsSelector
import app.message.mxoExceptionMessageAction as mxoExceptionMessage
import app.message.systemCodeMessageAction as systemCodeMessage
import app.presenter.BasePresenter
import app.store.MapState
import app.store.StoreApi
import app.util.InlineText
import app.util.MxoException
import app.util.logException
import elvelor.ElveLor
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

// Presenter for the capture attribute configuration view.
class CaptureAttributeConfigurationPresenter(
    private val store: StoreApi<MapState>,
    coroutineDispatchers: DispatcherProvider,
    logger: Logger2
): BasePresenter<ScreenHost>(coroutineDispatchers, logger),ScreenView {

    /**
     * Loads the stored configuration once. With no workspace id in state the coroutine returns
     * without dispatching anything, and only the first pair the fetch flow emits is used.
     */
    private fun fetchConfigurationInScope(scope: CoroutineScope) = scope.launch {

        try {
            // The cast only checks for Flow; the pair type is trusted, and a result that is not a
            // Flow throws ClassCastException, which the Throwable branch reports.
            @Suppress("UNCHECKED_CAST")
            val existingFlow = CaptureAttributeSelectors.workspaceId(store.state)?.let { workspaceId ->
                store.dispatch(fetchExisting(workspaceId)) as Flow<Pair<AttributeValues?, ElveLor?>>
            } ?: return@launch

            // An empty fetch flow gives null here, so nothing is dispatched.
            existingFlow.firstOrNull()?.let { existingCaptureAttribute ->
                existingCaptureAttribute.first?.let { existingAttribute ->
                    store.dispatch(CaptureAttributeUpdate.UpdateCaptureAttribute(existingAttribute))
                    store.dispatch(CaptureAttributeUpdate.SetOriginalCaptureAttribute(existingAttribute))
                }
                // The two halves of the pair are handled separately, so a null attribute does not
                // stop the elveLor update.
                existingCaptureAttribute.second?.let { existingCustomer ->
                    store.dispatch(
                        CaptureAttributeUpdate.UpdateCaptureAttributeElveLor(
                            existingCustomer
                        )
                    )
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that leaving the scope is not reported as an error.
            throw e
        } catch (e: MxoException) {
            logger.logException(e)
            store.dispatch(mxoExceptionMessage(e))
        } catch (e: Throwable) {
            logger.log(e)
            // Errors of other types are wrapped in MxoException so one message action can report
            // them.
            store.dispatch(mxoExceptionMessage(MxoException(e)))
        }
    }


    /**
     * Unlike the other observers, this catch also receives cancellation, which it recognises only
     * by the exception message text.
     */
    private fun observeConfiguration(scope: CoroutineScope) = scope.launch {

        try {
            ConfigurationFlow(store.stateFlow)
                .distinctUntilChanged()
                .collect(ConfigurationSink())
        } catch (e: Throwable) {
            logger.log(e)
            if (e.message?.lowercase() != "job was cancelled") {
                // An MxoException is reported through its own message action; the system code
                // message is dispatched when the error is some other type or that dispatch returns
                // null.
                if (e !is MxoException || store.dispatch(mxoExceptionMessage(e)) == null) {
                    store.dispatch(systemCodeMessage(CaptureErrorCode.ERROR_FETCHING_CAPTURE_ATTRIBUTE))
                }
            }
        }
    }

    /**
     * Every state is mapped to attributeChanged, and distinctUntilChanged passes only changes, so
     * states giving false, false, true reach the sink as false then true.
     */
    private fun observeMenuEnabled(scope: CoroutineScope) = scope.launch {

        try {
            MenuEnabledFlow(store.stateFlow)
                .distinctUntilChanged()
                .collect(MenuEnabledSink())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logger.log(e)
            // The fallback here wraps the error in MxoException rather than using a system code.
            if (e !is MxoException || store.dispatch(mxoExceptionMessage(e)) == null) {
                store.dispatch(mxoExceptionMessage(MxoException(e)))
            }
        }
    }

    /**
     * Only states with a non-null elveLor reach the view, and a value equal to the previous one is
     * not rendered again.
     */
    private fun observeSelectedElveLor(scope: CoroutineScope) = scope.launch {

        try {
            SelectedAttributeFlow(store.stateFlow)
                .distinctUntilChanged()
                .collect(SelectedAttributeSink())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logger.log(e)
            if (e !is MxoException || store.dispatch(mxoExceptionMessage(e)) == null) {
                store.dispatch(mxoExceptionMessage(MxoException(e)))
            }
        }
    }

    /**
     * The enabled flag is taken from the current state; later changes reach the item through
     * MenuEnabledSink. Also called from reload.
     */
    private fun installMenuItem() {

        try {
            val enabled = CaptureAttributeSelectors.attributeChanged(store.state)
            store.dispatch(
                MenuAction.SetMenuItems(
                    listOf(
                        MenuItem(
                            CaptureStrings.SaveWebCaptureAttribute,
                            enabled, {
                                // The click starts a new upsert coroutine each time it fires.
                                upsert(scope)
                            })
                    )))

        } catch(e: Throwable) {
            logger.error(CaptureErrorCode.ERROR_CAPTURE_CONFIGURATION, e)
            if (e !is MxoException || store.dispatch(mxoExceptionMessage(e)) == null) {
                store.dispatch(systemCodeMessage(CaptureErrorCode.ERROR_CAPTURE_CONFIGURATION))
            }
        }
    }

    /**
     * A missing attribute throws an MxoException tagged with the upsert code, which the
     * MxoException branch below reports; the elveLor is passed even when null.
     */
    private fun upsert(scope: CoroutineScope) = scope.launch {

        try {
            val upsertCaptureAttribute =
                captureAttributeConfigurationUpsert(
                    CaptureAttributeSelectors.captureAttribute(store.state)
                        ?: throw MxoException(
                            NullPointerException("Capture Attribute Configuration"),
                            CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ATTRIBUTE
                        ),
                        CaptureAttributeSelectors.elveLor(store.state)
                )
            // first() throws if the flow ends without a value, and that error falls through to the
            // Throwable branch.
            @Suppress("UNCHECKED_CAST")
            val response =
                (store.dispatch(upsertCaptureAttribute) as Flow<Pair<AttributeValues, ElveLor>>).first()

            store.dispatch(createCaptureAttributeAction(response.first, response.second))

        } catch (e: CancellationException) {
            throw e
        } catch (e: MxoException) {
            logger.logException(e)
            // The system code message is dispatched only when dispatching the exception's own
            // message returns null.
            if (store.dispatch(mxoExceptionMessage(e)) == null) {
                store.dispatch(systemCodeMessage(CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ATTRIBUTE))
            }
        } catch (e: Throwable) {
            logger.log(e)
            store.dispatch(systemCodeMessage(CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ATTRIBUTE))
        }

    }

    /**
     * Failures here are only logged, and the view gets no message.
     */
    override fun setEnabled(enabled: Boolean) {
        try {
            store.dispatch(CaptureAttributeUpdate.UpdateCaptureAttributeEnabled(enabled))
        } catch(e: Throwable) {
            logger.error(CaptureErrorCode.ERROR_CAPTURE_CONFIGURATION, e)
        }
    }

    /**
     * super.attach runs first so the sinks can reach the view as soon as the observers start.
     */
    override fun attach(theView: ScreenHost) {
        super.attach(theView)
        try {
            installMenuItem()
            // The four jobs are children of this coroutine, and each catches its own errors; the
            // catches below only see errors raised while launching them.
            scope.launch {
                try {
                    fetchConfigurationInScope(this)
                    observeMenuEnabled(this)
                    observeSelectedElveLor(this)
                    observeConfiguration(this)
                } catch (e: MxoException) {
                    logger.logException(e)
                } catch (e: Throwable) {
                    logger.error(CaptureErrorCode.ERROR_CAPTURE_CONFIGURATION, e)
                }
            }
        } catch(e: Throwable) {
            logger.error(CaptureErrorCode.ERROR_CAPTURE_CONFIGURATION, e)
            store.dispatch(systemCodeMessage(CaptureErrorCode.ERROR_CAPTURE_CONFIGURATION))
        }
    }

    /**
     * Failures are only logged.
     */
    override fun refresh() {
        try {
            store.dispatch(captureAttributeConfigurationListScreenSubscription())
        } catch(e: Throwable) {
            logger.error(CaptureErrorCode.ERROR_CAPTURE_CONFIGURATION, e)
        }
    }

    /**
     * The store is reset to NoUpdate and the menu is emptied. These dispatches are not inside a
     * try.
     */
    override fun release() {
        super.release()
        store.dispatch(CaptureAttributeUpdate.NoUpdate)
        store.dispatch(MenuAction.SetMenuItems(listOf()))
    }

    /**
     * Rebuilds the save item so its enabled flag matches the current state.
     */
    override fun reload() {
        installMenuItem()
    }

    /**
     * The raw title is wrapped in InlineText before it is stored as the attribute name.
     */
    override fun setTitle(title: String) {
        try {
            store.dispatch(
                CaptureAttributeUpdate.UpdateCaptureAttributeName(InlineText(title))
            )
        } catch(e: Throwable) {
            logger.error(CaptureErrorCode.ERROR_CAPTURE_CONFIGURATION, e)
        }

    }

    /**
     * Collecting this flow collects the shared state flow through a filter. Because a SharedFlow
     * never completes, collection runs until the coroutine is cancelled.
     */
    class SelectedAttributeFlow(private val upstream: SharedFlow<MapState>):
        Flow<ElveLor> {

        class SelectedAttributeFilter(private val downstream: FlowCollector<ElveLor>):
            FlowCollector<MapState> {

            /**
             * A state without an elveLor is skipped by returning Unit instead of emitting.
             */
            override suspend fun emit(value: MapState) =
                CaptureAttributeSelectors.elveLor(value)?.let { downstream.emit(it) } ?: Unit
        }

        override suspend fun collect(collector: FlowCollector<ElveLor>) =
            upstream.collect(SelectedAttributeFilter(collector))
    }

    /**
     * Unlike the two filtering flows, this one emits a value for every state.
     */
    class MenuEnabledFlow(private val upstream: SharedFlow<MapState>):
        Flow<Boolean> {

        class MenuEnabledMapper(private val downstream: FlowCollector<Boolean>):
            FlowCollector<MapState> {

            override suspend fun emit(value: MapState) =
                downstream.emit(CaptureAttributeSelectors.attributeChanged(value))
        }

        override suspend fun collect(collector: FlowCollector<Boolean>) =
            upstream.collect(MenuEnabledMapper(collector))
    }

    class ConfigurationFlow(private val upstream: SharedFlow<MapState>):
        Flow<AttributeValues> {

        class ConfigurationFilter(private val downstream: FlowCollector<AttributeValues>):
            FlowCollector<MapState> {

            /**
             * States with no capture attribute are skipped.
             */
            override suspend fun emit(value: MapState) =
                CaptureAttributeSelectors.captureAttribute(value)?.let { downstream.emit(it) } ?: Unit
        }

        override suspend fun collect(collector: FlowCollector<AttributeValues>) =
            upstream.collect(ConfigurationFilter(collector))
    }

    /**
     * Hands each distinct configuration to the view. The value is dropped when no view is
     * attached.
     */
    inner class ConfigurationSink: FlowCollector<AttributeValues> {
        override suspend fun emit(value: AttributeValues) =
            pushConfiguration(value)

        private fun pushConfiguration(value: AttributeValues) {
            view?.setListener(value)
        }
    }

    inner class SelectedAttributeSink: FlowCollector<ElveLor> {
        override suspend fun emit(value: ElveLor) =
            pushSelectedAttribute(value)

        /**
         * Does nothing when no view is attached.
         */
        private fun pushSelectedAttribute(value: ElveLor) {
            view?.render(value)
        }
    }

    inner class MenuEnabledSink: FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) =
            pushMenuEnabled(value)

        private fun pushMenuEnabled(menuEnabled: Boolean) {

            // Updates only the last menu item, which is the save item when installMenuItem's
            // one-item list is in place. An empty menu makes this a no-op.
            menuItemsSelector(store.state).lastOrNull()?.let { lastMenuItem ->
                store.dispatch(MenuAction.UpdateMenuItem(lastMenuItem.copy(enabled = menuEnabled)))
            }
        }
    }
}
