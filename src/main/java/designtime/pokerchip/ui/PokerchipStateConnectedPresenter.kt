/*
 * Turns store state into the overlay chip's display and into its responses to tap and dismiss.
 * attach starts nine collections on store.stateFlow. Each passes every MapState through one
 * selector, drops repeated values, and then either drives the view or caches the value in a
 * private field. onShow and onDismiss read those cached fields to choose which action or dialog to
 * pass to the store, so they act on the initial values until the matching collections have
 * emitted. Three of the collections deliver a value only after 100 ms of quiet, so their fields
 * can briefly lag the store.
 */
package designtime.pokerchip.ui

import activitylifecycle.activitySelector
import android.app.Activity
import app.auth.hasResultSelector
import app.config.SdkMode
import app.config.runtimeMode
import app.config.runtimeReady
import app.config.designTimeMode
import app.config.sdkModeEpic
import app.designtime.create
import app.designtime.login.designTimeLoginEpic
import app.dialog2.DialogAction
import app.diagnostics.ChipErrorType
import app.diagnostics.ErrorCode3
import app.diagnostics.TouchpointErrorCode
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.preview.PreviewPanelVisibilityAction
import app.state.PokerchipSelectors
import app.store.MapState
import app.store.StoreApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import network.state.hasInternetSelector
import app.presenter.BasePresenter
import kotlin.time.Duration.Companion.milliseconds

internal class PokerchipStateConnectedPresenter(
    private val store: StoreApi<MapState>,
    logger: Logger2,
    epicDispatchers: DispatcherProvider
) : BasePresenter<OverlayView>(epicDispatchers, logger), OverlayPresenter {

    /**
     * These fields are written only by the collectors started in attach and read by onShow and
     * onDismiss. Before the first emission, the initial values decide the branch: with enabled and
     * ready both false and networkAvailable true, onShow shows the invalid-configuration dialog.
     */
    private var enabled = false
    private var ready = false
    /**
     * Filled from the imported designTimeMode selector; onDismiss passes it back to sdkModeEpic
     * when the current mode is one of the three preview modes.
     */
    private var previewMode = SdkMode.DESIGN_TIME_OFF
    private var loading = false
    /**
     * Holds the value of the runtimeMode selector, and both onShow and onDismiss switch on it.
     */
    private var designTimeMode = SdkMode.DESIGN_TIME_OFF
    private var networkAvailable = true
    /**
     * Quiet period for the design-time mode, progress and visibility collections: a value passes
     * on only once no newer one has arrived for 100 ms.
     */
    private val debounceMillis = 100.milliseconds

    /**
     * The branches are tried in order. An active loading state ignores the tap, then a missing
     * network shows the no-internet dialog, so the mode switch is reached only when the network is
     * available and enabled is true.
     */
    override fun onShow() {
        try {
            if (loading) {
                return
            }
            if (!networkAvailable) {
                store(DialogAction.DialogShow(ErrorCode3.NO_INTERNET))
            } else if (enabled) {
                // Toggles between the two design-time modes, while any of the three preview modes
                // shows the preview panel instead, and any other mode does nothing; for example,
                // DESIGN_TIME_ON dispatches sdkModeEpic(DESIGN_TIME_OFF).
                when (designTimeMode) {
                    SdkMode.DESIGN_TIME_OFF -> store(sdkModeEpic(SdkMode.DESIGN_TIME_ON))
                    SdkMode.DESIGN_TIME_ON -> store(sdkModeEpic(SdkMode.DESIGN_TIME_OFF))
                    SdkMode.PREVIEW_WORKS, SdkMode.PREVIEW_LIVE, SdkMode.PREVIEW_LAUNCHPAD -> store(PreviewPanelVisibilityAction.Show)
                    else -> {}
                }
            } else if (!ready) {
                store(DialogAction.DialogShow(TouchpointErrorCode.INVALID_CONFIGURATION))
            } else {
                store(designTimeLoginEpic())
            }
        } catch (e: Exception) {
            logger.logError(ChipErrorType.TAP_ERROR, e)
        }
    }

    /**
     * Dispatches whatever create() builds; any exception is logged with the permission-request
     * error type.
     */
    override fun onHide() {
        try {
            store(create())
        } catch (e: Exception) {
            logger.logError(ChipErrorType.REQUEST_PERMISSION_ERROR, e)
        }
    }

    override fun attach(theView: OverlayView) {
        super.attach(theView)
        try {
            // The connection, activity and four field-caching collections pass each distinct value
            // on at once, unlike the three debounced ones.
            scope.launch { ConnectionStateFlow(store.stateFlow).distinctUntilChanged().collect(ConnectionStateCollector()) }
            scope.launch { ActivityFlow(store.stateFlow).distinctUntilChanged().collect(ActivityAttachCollector()) }
            // Debounce runs before distinctUntilChanged, so a burst of ON then OFF within 100 ms
            // delivers only OFF, and that is still dropped if OFF was the last value delivered.
            scope.launch { DesignTimeModeFlow(store.stateFlow).debounce(debounceMillis).distinctUntilChanged().collect(DesignTimeModeCollector()) }
            scope.launch { ProgressStateFlow(store.stateFlow).debounce(debounceMillis).distinctUntilChanged().collect(ProgressStateCollector()) }
            scope.launch { VisibilityFlow(store.stateFlow).debounce(debounceMillis).distinctUntilChanged().collect(VisibilityCollector()) }
            scope.launch { EnabledFlow(store.stateFlow).distinctUntilChanged().collect(EnabledCollector()) }
            scope.launch { ReadyFlow(store.stateFlow).distinctUntilChanged().collect(ReadyCollector()) }
            scope.launch { PreviewModeFlow(store.stateFlow).distinctUntilChanged().collect(PreviewModeCollector()) }
            scope.launch { AvailableFlow(store.stateFlow).distinctUntilChanged().collect(AvailableCollector()) }
        } catch (e: Exception) {
            logger.logThrowable(e)
        }
    }

    /**
     * Uses the same guard order as onShow, but when enabled it requests a mode change instead of
     * toggling: both design-time modes move to PREVIEW_WORKS, and any preview mode requests the
     * cached previewMode again.
     */
    override fun onDismiss() {
        try {
            if (loading) {
                return
            }
            if (!networkAvailable) {
                store(DialogAction.DialogShow(ErrorCode3.NO_INTERNET))
            } else if (enabled) {
                when (designTimeMode) {
                    SdkMode.DESIGN_TIME_OFF -> store(sdkModeEpic(SdkMode.PREVIEW_WORKS))
                    SdkMode.DESIGN_TIME_ON -> store(sdkModeEpic(SdkMode.PREVIEW_WORKS))
                    // Example: with designTimeMode PREVIEW_LIVE and previewMode PREVIEW_WORKS,
                    // this dispatches sdkModeEpic(PREVIEW_WORKS).
                    SdkMode.PREVIEW_WORKS, SdkMode.PREVIEW_LIVE, SdkMode.PREVIEW_LAUNCHPAD -> store(sdkModeEpic(previewMode))
                    else -> {}
                }
            } else if (!ready) {
                store(DialogAction.DialogShow(TouchpointErrorCode.INVALID_CONFIGURATION))
            } else {
                store(designTimeLoginEpic())
            }
        } catch (e: Exception) {
            // Logged under the long-tap error type, not the tap type that onShow uses.
            logger.logError(ChipErrorType.LONG_TAP_ERROR, e)
        }
    }

    /**
     * Every nested Flow class here has this shape: collecting it collects the source and wraps the
     * downstream collector, so each MapState goes through one selector before being emitted. Here
     * that selector is PokerchipSelectors.destroyTransition.
     */
    private class ConnectionStateFlow(private val source: Flow<MapState>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) =
            source.collect(ConnectionStateMapCollector(collector))
        class ConnectionStateMapCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<MapState> {
            override suspend fun emit(state: MapState) =
                collector.emit(PokerchipSelectors.destroyTransition(state))
        }
    }

    /**
     * true shows loading and false shows the error view; with no view attached, nothing happens.
     */
    private inner class ConnectionStateCollector : FlowCollector<Boolean> {
        override suspend fun emit(connecting: Boolean) {
            if (connecting) {
                view?.showLoading()
            } else {
                view?.showError()
            }
        }
    }

    private inner class ActivityAttachCollector : FlowCollector<Activity?> {
        override suspend fun emit(activity: Activity?) {
            view?.attachActivity(activity)
        }
    }

    /**
     * Null is emitted as an ordinary value, and the collector hands it to attachActivity
     * unchanged.
     */
    private class ActivityFlow(private val source: Flow<MapState>) : Flow<Activity?> {
        override suspend fun collect(collector: FlowCollector<Activity?>) =
            source.collect(ActivityMapCollector(collector))
        class ActivityMapCollector(private val collector: FlowCollector<Activity?>) : FlowCollector<MapState> {
            override suspend fun emit(state: MapState) =
                collector.emit(activitySelector(state))
        }
    }

    private class DesignTimeModeFlow(private val source: Flow<MapState>) : Flow<SdkMode> {
        override suspend fun collect(collector: FlowCollector<SdkMode>) =
            source.collect(DesignTimeModeMapCollector(collector))
        class DesignTimeModeMapCollector(private val collector: FlowCollector<SdkMode>) : FlowCollector<MapState> {
            override suspend fun emit(state: MapState) =
                collector.emit(runtimeMode(state))
        }
    }

    /**
     * Caches the mode before updating the view, so a tap that arrives afterwards branches on the
     * mode being displayed.
     */
    private inner class DesignTimeModeCollector : FlowCollector<SdkMode> {
        override suspend fun emit(mode: SdkMode) {
            designTimeMode = mode
            view?.showContent(mode)
        }
    }

    /**
     * The loading flag comes from PokerchipSelectors.designTimeActive.
     */
    private class ProgressStateFlow(private val source: Flow<MapState>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) =
            source.collect(ProgressStateMapCollector(collector))
        class ProgressStateMapCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<MapState> {
            override suspend fun emit(state: MapState) =
                collector.emit(PokerchipSelectors.designTimeActive(state))
        }
    }

    /**
     * While this is true, onShow and onDismiss return at once without dispatching anything.
     */
    private inner class ProgressStateCollector : FlowCollector<Boolean> {
        override suspend fun emit(visible: Boolean) {
            loading = visible
            view?.setLoading(visible)
        }
    }

    /**
     * Visibility comes from PokerchipSelectors.stopTransition, delivered only after the debounce
     * period.
     */
    private class VisibilityFlow(private val source: Flow<MapState>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) =
            source.collect(VisibilityMapCollector(collector))
        class VisibilityMapCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<MapState> {
            override suspend fun emit(state: MapState) =
                collector.emit(PokerchipSelectors.stopTransition(state))
        }
    }

    private inner class VisibilityCollector : FlowCollector<Boolean> {
        override suspend fun emit(visible: Boolean) {
            view?.setVisible(visible)
        }
    }

    private class EnabledFlow(private val source: Flow<MapState>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) =
            source.collect(EnabledMapCollector(collector))
        /**
         * enabled mirrors hasResultSelector, and it is the only thing that opens the
         * mode-switching branches of onShow and onDismiss.
         */
        class EnabledMapCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<MapState> {
            override suspend fun emit(state: MapState) =
                collector.emit(hasResultSelector(state))
        }
    }

    private inner class EnabledCollector : FlowCollector<Boolean> {
        override suspend fun emit(isEnabled: Boolean) {
            enabled = isEnabled
        }
    }

    private class ReadyFlow(private val source: Flow<MapState>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) =
            source.collect(ReadyMapCollector(collector))
        /**
         * ready mirrors runtimeReady and matters only while enabled is false, where it chooses
         * between the configuration dialog and the login epic.
         */
        class ReadyMapCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<MapState> {
            override suspend fun emit(state: MapState) =
                collector.emit(runtimeReady(state))
        }
    }

    private inner class ReadyCollector : FlowCollector<Boolean> {
        override suspend fun emit(isReady: Boolean) {
            ready = isReady
        }
    }

    private class PreviewModeFlow(private val source: Flow<MapState>) : Flow<SdkMode> {
        override suspend fun collect(collector: FlowCollector<SdkMode>) =
            source.collect(PreviewModeMapCollector(collector))
        /**
         * This nested class has no outer instance, so designTimeMode here resolves to the imported
         * selector function and not the presenter's field.
         */
        class PreviewModeMapCollector(private val collector: FlowCollector<SdkMode>) : FlowCollector<MapState> {
            override suspend fun emit(state: MapState) =
                collector.emit(designTimeMode(state))
        }
    }

    private inner class PreviewModeCollector : FlowCollector<SdkMode> {
        override suspend fun emit(mode: SdkMode) {
            previewMode = mode
        }
    }

    private class AvailableFlow(private val source: Flow<MapState>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) =
            source.collect(AvailableMapCollector(collector))
        class AvailableMapCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<MapState> {
            override suspend fun emit(state: MapState) =
                collector.emit(hasInternetSelector(state))
        }
    }

    /**
     * The field starts as true, so the no-internet dialog appears only after hasInternetSelector
     * has emitted false.
     */
    private inner class AvailableCollector : FlowCollector<Boolean> {
        override suspend fun emit(available: Boolean) {
            networkAvailable = available
        }
    }
}
