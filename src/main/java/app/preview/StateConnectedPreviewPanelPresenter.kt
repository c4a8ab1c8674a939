/*
 * Connects a preview panel view to a store of MapState: user actions dispatch mode and visibility
 * actions, and attach subscribes the view to many selectors on the store's state flow. Each
 * subscription maps the state, drops repeated values and pushes changes to the view, and several
 * also cache the latest value in a field. When preview becomes allowed, those cached fields are
 * replayed into the view in one pass, so it is rebuilt to match the store. The cached fields stay
 * at their defaults until attach has run and the store has emitted.
 */
package app.preview

import activitylifecycle.activitySelector
import adminconfig.epics.shareAllowed
import android.app.Activity
import app.app.epics.PreviewPauseEpic
import app.config.Release as Experience
import app.config.SdkMode as ReleaseMode
import app.config.designTimeMode
import app.config.launchpadExperience
import app.config.liveExperience
import app.config.runtimeMode
import app.config.sdkModeEpic
import app.config3.safeAreaHeight
import app.config3.windowHeight
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.presenter.BasePresenter
import app.store.MapState
import app.store.StoreApi
import identity.tid.tidSelector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class StateConnectedPreviewPanelPresenter(
    private val store: StoreApi<MapState>,
    logger: Logger2,
    epicDispatchers: DispatcherProvider,
) : BasePresenter<PreviewPanelView>(epicDispatchers, logger),
    PreviewPanelPresenter {

    /**
     * Written only by the activitySelector subscription; read by the live-mode subscription and by
     * the previewAllowed replay, which does nothing while it is null.
     */
    private var activity: Activity? = null
    private var label: String? = null
    private var caption: String? = null
    /**
     * This field and the four below it cache the last emitted values so the previewAllowed
     * subscription can replay them into the view.
     */
    private var panelState: PreviewPanelVisibleInformation? = null
    private var connected: Boolean = false
    private var primarySession: Experience? = null
    private var secondarySession: Experience? = null
    /**
     * Stays null until runtimeMode first emits, and the replay then falls back to DESIGN_TIME_OFF.
     */
    private var storedMode: ReleaseMode? = null
    /**
     * Used by onExitPreview(), and holds DESIGN_TIME_OFF until the store emits a design-time mode.
     */
    private var currentMode: ReleaseMode = ReleaseMode.DESIGN_TIME_OFF

    /**
     * The panel is hidden only after the mode dispatch returns; if that dispatch throws, Hide is
     * skipped and the exception is only logged.
     */
    override fun onLiveSelected() {
        try {
            store.dispatch(sdkModeEpic(ReleaseMode.PREVIEW_LIVE))
            store.dispatch(PreviewPanelVisibilityAction.Hide)
        } catch (ex: Exception) {
            logger.error(ex)
        }
    }

    /**
     * Restores the design-time mode last reported by the store, so leaving preview returns to
     * whatever mode was active before.
     */
    override fun onExitPreview() {
        try {
            // Switch back to the design-time mode last seen in the store
            store.dispatch(sdkModeEpic(currentMode))
            store.dispatch(PreviewPanelVisibilityAction.Hide)
        } catch (ex: Exception) {
            logger.error(ex)
        }
    }

    /**
     * Hides the panel without changing the SDK mode.
     */
    override fun dismiss() {
        try {
            store.dispatch(PreviewPanelVisibilityAction.Hide)
        } catch (ex: Exception) {
            logger.error(ex)
        }
    }

    /**
     * Each subscription runs in its own coroutine and is launched without waiting, so the try only
     * covers launching; exceptions thrown later inside a collect are not caught here.
     */
    override fun attach(theView: PreviewPanelView) {
        super.attach(theView)
        try {
            scope.launch {
                store.stateFlow
                    .map { safeAreaHeight(it) }
                    .distinctUntilChanged()
                    .collect { view?.setMessageRes(it) } }

            scope.launch {
                store.stateFlow
                    .map { windowHeight(it) }
                    .distinctUntilChanged()
                    .collect { view?.setStatusRes(it) } }

            // The activity passed here is whatever the separate activitySelector subscription has
            // stored so far, so it can still be null if that flow has not delivered yet.
            scope.launch {
                store.stateFlow
                    .map { PreviewPredicates.urlReady(it) }
                    .distinctUntilChanged()
                    .collect { view?.setLiveMode(it, activity) } }

            scope.launch {
                store.stateFlow
                    .map { activitySelector(it) }
                    .distinctUntilChanged()
                    .collect { activity = it } }

            scope.launch {
                store.stateFlow
                    .map { PreviewPredicates.releaseText(it) }
                    .distinctUntilChanged()
                    .collect { label = it
                        view?.setTitle(it) } }

            scope.launch {
                store.stateFlow
                    .map { tidSelector(it) }
                    .distinctUntilChanged()
                    .collect { caption = it
                        view?.setSubtitle(it) } }

            scope.launch {
                store.stateFlow
                    .map { shareAllowed(it) }
                    .distinctUntilChanged()
                    .collect { connected = it
                        view?.setEnabled(it) } }

            scope.launch {
                store.stateFlow
                    .map { PreviewPredicates.previewState(it) }
                    .distinctUntilChanged()
                    .collect { panelState = it
                        view?.setVisibleInformation(it) } }

            scope.launch {
                store.stateFlow
                    .map { launchpadExperience(it) }
                    .distinctUntilChanged()
                    .collect { secondarySession = it
                        it?.let { experience ->
                            view?.showAttributes(
                                experience.name,
                                experience.lastUpdatedDate?.formatTimestamp()
                            )
                        } } }

            scope.launch {
                store.stateFlow
                    .map { liveExperience(it) }
                    .distinctUntilChanged()
                    .collect { primarySession = it
                        it?.let { experience ->
                            view?.showCustomerInfo(experience.name, experience.lastUpdatedDate.formatTimestamp())
                        } } }

            // Rebuilds the whole view from the cached fields each time preview turns allowed.
            // Because of distinctUntilChanged, if activity is null when the value becomes true,
            // nothing is shown until the value goes false and then true again.
            scope.launch {
                store.stateFlow
                    .map { PreviewPredicates.previewAllowed(it) }
                    .distinctUntilChanged()
                    .collect {
                        if (it) {
                            activity?.let { theActivity ->
                                view?.apply {
                                    attachActivity(theActivity)
                                    // The subtitle is given an empty string when no tid has been
                                    // seen, while the title receives the cached label as is,
                                    // possibly null.
                                    setSubtitle(caption.orEmpty())
                                    setTitle(label)
                                    setVisibleInformation(panelState ?: PreviewPanelVisibleInformation())
                                    // Shows the last runtime mode, or DESIGN_TIME_OFF if none has
                                    // been emitted yet.
                                    showPreview(storedMode ?: ReleaseMode.DESIGN_TIME_OFF)
                                    setEnabled(connected)
                                    primarySession?.let { session ->
                                        showCustomerInfo(session.name, session.lastUpdatedDate.formatTimestamp())
                                    }
                                    secondarySession?.let { session ->
                                        showAttributes(session.name, session.lastUpdatedDate.formatTimestamp())
                                    }
                                }
                            }
                        } else {
                            // When preview is not allowed, the view is hidden and the cached
                            // fields are kept for the next replay.
                            view?.hide()
                        } } }

            scope.launch {
                store.stateFlow
                    .map { runtimeMode(it) }
                    .distinctUntilChanged()
                    .collect {
                        // Cached so a later previewAllowed replay shows the same mode the view is
                        // currently showing.
                        storedMode = it
                        view?.showPreview(it)
                    } }

            // This has no distinctUntilChanged, because it only keeps currentMode up to date for
            // onExitPreview() and touches no view.
            scope.launch {
                store.stateFlow
                .map { designTimeMode(it) }
                .collect {
                    currentMode = it
                } }

        } catch (ex: Exception) {
            logger.error(ex)
        }
    }

    /**
     * Same dispatch-then-hide order as onLiveSelected, selecting PREVIEW_WORKS.
     */
    override fun onInTheWorksSelected() {
        try {
            store.dispatch(sdkModeEpic(ReleaseMode.PREVIEW_WORKS))
            store.dispatch(PreviewPanelVisibilityAction.Hide)
        } catch (ex: Exception) {
            logger.error(ex)
        }
    }

    /**
     * Same dispatch-then-hide order as onLiveSelected, selecting PREVIEW_LAUNCHPAD.
     */
    override fun onLaunchpadSelected() {
        try {
            store.dispatch(sdkModeEpic(ReleaseMode.PREVIEW_LAUNCHPAD))
            store.dispatch(PreviewPanelVisibilityAction.Hide)
        } catch (ex: Exception) {
            logger.error(ex)
        }
    }

    /**
     * Dispatches only the stop action from PreviewPauseEpic; the panel is not hidden here and the
     * SDK mode is left unchanged.
     */
    override fun onSettingsClicked() {
        try {
            store.dispatch(PreviewPauseEpic.stop())
        } catch (ex: Exception) {
            logger.error(ex)
        }
    }
}
