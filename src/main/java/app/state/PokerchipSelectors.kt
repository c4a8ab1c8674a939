package app.state

import activitylifecycle.ActivityLifecycleSelectors
import activitylifecycle.ActivityState
import app.config.isReleaseStateActive
import app.config.SdkMode
import app.config.SdkModeSelectors
import app.designtime.capture.captureFlagSelector
import app.designtime.touchpoints.flagSelector
import app.interactions.config.enabledSelector
import app.interactions.config.onScreenSelector
import app.login.loginInProgressSelector
import app.navigation.hasStackSelector
import app.popover.state.PopOverSelectors
import app.preview.PreviewPredicates
import app.selector.Selector
import app.store.MapState
import com.zalbetia.mxo.internal.designtime.pokerchip.state.PokerchipState
import memoize.memoizePair
import memoize.memoizeQuint
import memoize.memoizeSextet
import memoize.memoizeSingle
import memoize.memoizeTriple
import memoize.nullable.memoizeSingleNullable

/**
 * Derived selectors over the pokerchip slice and other store state, built with memoize helpers
 * from their inputs. For example, stopTransition is false when the current activity has the same
 * hash as the last one and is STOPPED, and destroyTransition is true whenever flag B is set,
 * whatever the activity state.
 */
object PokerchipSelectors {

    /**
     * A null map state yields null; the selectors below treat a missing slice as flags off.
     */
    private val stateSelector: Selector<MapState, PokerchipState?> =
        Selector<MapState, PokerchipState?> { state ->
            state?.let {
                PokerchipStates.getState(it)
            }
        }

    /**
     * Whether Pokerchip is requesting required permissions; null when not set.
     */
    val requestingPermissions: Selector<MapState, Boolean?> =
        memoizeSingleNullable(stateSelector) {
            // Null when the slice is absent; stopTransition treats null the same as false.
            it?.isRequestingRequiredPermissions
        }

    /**
     * Flag A indicates whether invalid Pokerchip message is open.
     */
    private val stateFlagA: Selector<MapState, Boolean> =
        memoizeSingle(stateSelector) {
            it?.isInvalidMessageOpen ?: false
        }

    /**
     * Flag B indicates whether the draw-over permission was denied.
     */
    val stateFlagB: Selector<MapState, Boolean> =
        memoizeSingle(stateSelector) {
            // Set by Finish and cleared by Stop.
            it?.isDrawOverPermissionDenied ?: false
        }

    /**
     * Also used directly in stopTransition, so a touchpoint or capture flag blocks it even outside
     * DESIGN_TIME_ON.
     */
    private val touchpointOrCaptureFlag: Selector<MapState, Boolean> =
        memoizePair(
            flagSelector,
            captureFlagSelector
        ) { flag, captureFlag ->
            flag || captureFlag
        }

    /**
     * True when any of the given flags is set while the SDK mode is DESIGN_TIME_ON.
     */
    val designTimeActive: Selector<MapState, Boolean> =
        memoizeQuint(
            Selector<MapState, Boolean> { isReleaseStateActive(it) },
            enabledSelector,
            onScreenSelector,
            touchpointOrCaptureFlag,
            SdkModeSelectors.runtimeMode
        ) { composerActive, disabled, onScreen, flag, sdkMode ->
            (composerActive || disabled || onScreen || flag) && sdkMode == SdkMode.DESIGN_TIME_ON
        }

    /**
     * Any one of these five flags blocks the stop transition.
     */
    private val anyFlag: Selector<MapState, Boolean> =
        memoizeQuint(
            PopOverSelectors.shouldShowInDesign,
            hasStackSelector,
            stateFlagA,
            PreviewPredicates.previewAllowed,
            loginInProgressSelector
        ) { composerState, stackSelector, flagA, previewPopovers, loggingEnabled ->
            composerState || stackSelector || flagA || previewPopovers || loggingEnabled
        }

    /**
     * True when no blocking flag is set, permissions are not being requested, and the current
     * activity is known and is not the last activity in the stopped state.
     */
    val stopTransition: Selector<MapState, Boolean> =
        memoizeSextet(
            designTimeActive,
            anyFlag,
            requestingPermissions,
            touchpointOrCaptureFlag,
            ActivityLifecycleSelectors.activityInfoSelector,
            ActivityLifecycleSelectors.lastActivityInfoSelector,
        ) { designTimeActive,
            anyFlag,
            requestingPermissions,
            flag,
            activityInfo,
            lastActivityInfo ->
            (!designTimeActive &&
                !anyFlag &&
                !flag &&
                (requestingPermissions == null || requestingPermissions == false) &&
                activityInfo != null &&
                !(lastActivityInfo != null && activityInfo.hash == lastActivityInfo.hash &&
                    activityInfo.state == ActivityState.STOPPED))
        }

    /**
     * The destroy transition is reached when the current activity is the last one and was
     * destroyed, or when flag B is set.
     */
    val destroyTransition: Selector<MapState, Boolean> =
        memoizeTriple(
            ActivityLifecycleSelectors.activityInfoSelector,
            ActivityLifecycleSelectors.lastActivityInfoSelector,
            stateFlagB
        ) { activityInfo, lastActivityInfo, stateFlagB ->
            ((activityInfo?.hash == lastActivityInfo?.hash &&
                activityInfo?.state == ActivityState.DESTROYED) || stateFlagB)
        }
}
