/*
 * Builds a thunk that records a capture request in the store and then opens the capture
 * configuration screen. The path, interaction id, trigger type and existing id are dispatched as
 * separate updates before navigation, so they are already in the store when it runs. Whether a
 * navigation stack exists is read first, because navigateToDirection creates a stack when there is
 * none.
 */
package app.capture4

import app.capture.activity.CaptureActivityUpdate
import app.diagnostics.CaptureErrorCode
import app.interaction2.InteractionConfiguration
import app.logging2.Logger2
import app.navigation.hasStackSelector
import app.navigation.navigateToDirection
import app.runtime.PointPath
import app.store.MapState
import app.thunk.ThunkAction
import capture.activity.CaptureTrigger
import capture.activity.http.CaptureActivity
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivityLauncher
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon

/**
 * Creates a thunk that can kickoff display of capture
 */
public fun createCaptureAction(
    path: String?,
    interactionId: String?,
    activityPointType: CaptureTrigger,
    id: String?
): ThunkAction<MapState> = ThunkAction { locator, dispatcher, getState ->
    val hasStack = hasStackSelector(getState())

    // A null or empty path is logged as an error and no path update is dispatched. The remaining
    // updates and the navigation still run.
    if (path.isNullOrEmpty()) {
        (locator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2).log(
            CaptureErrorCode.ERROR_NULL_CAPTURE_ACTIVITY_CONFIGURATION_OBJECT,
            null,
            "Capture Path"
        )
    } else {
        dispatcher.dispatch(CaptureActivityUpdate.Path(PointPath(path)))
    }

    dispatcher.dispatch(CaptureActivityUpdate.InteractionId(InteractionConfiguration.createId(interactionId)))
    dispatcher.dispatch(CaptureActivityUpdate.ActivityPointType(activityPointType))
    dispatcher.dispatch(CaptureActivityUpdate.ExistingId(CaptureActivity.idOf(id)))

    val captureFragment =
        CaptureActivityConfiguration

    navigateToDirection(captureFragment).run(locator, dispatcher, getState)
    if (!hasStack) {
        // without a navigation stack the design time UI is launched as well
        DesignTimeActivityLauncher.launcher().run(locator, dispatcher, getState)
    }
}
