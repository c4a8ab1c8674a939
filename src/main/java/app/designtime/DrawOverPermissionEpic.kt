/*
 * Builds a thunk that reads the current state and decides whether to prompt. If no permission
 * request is pending, stateFlagB is not set and the app is not in runtime-only mode, it finishes
 * the poker chip and opens the draw-over permission activity. Any failure is rethrown as an
 * MxoException tagged SHOW_PERMISSION_ERROR.
 */
package app.designtime

import activitylifecycle.activitySelector
import android.content.Intent
import app.config.runtimeOnly
import app.diagnostics.ChipErrorType
import app.state.PokerchipAction
import app.state.PokerchipSelectors
import app.store.Dispatcher
import xb.GetState
import app.store.MapState
import app.thunk.ThunkAction
import app.util.MxoException
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeRequestDrawOverPermissionsActivity
import com.zalbetia.mxo.internal.services.ServiceLocator

fun create(): ThunkAction<MapState> {
    return ThunkAction { serviceLocator, dispatcher, getState ->
        showDrawOverPermissionsIfNeeded(serviceLocator, dispatcher, getState)
    }
}

private fun showDrawOverPermissionsIfNeeded(
    @Suppress("UNUSED_PARAMETER")
    serviceLocator: ServiceLocator,
    dispatcher: Dispatcher,
    getState: GetState<MapState>
) {
    try {
        val state = getState()
        val pokerchipPermissionGrantedWaitingDrawOverlayOnResume =
            PokerchipSelectors.requestingPermissions(state) as Boolean
        val pokerchipWaitingForDrawOverlay =
            PokerchipSelectors.stateFlagB(state) == true
        // Not shown in runtime-only mode.
        val runtimeOnly = runtimeOnly(state)
        // Example: both flags false and runtime-only false dispatches Finish and then starts the
        // activity; any one of the three being true skips both steps.
        if (!pokerchipPermissionGrantedWaitingDrawOverlayOnResume && !pokerchipWaitingForDrawOverlay && !runtimeOnly) {
            // Mark the poker chip as finished.
            dispatcher(PokerchipAction.Finish)
            // Prompt for draw over permissions.
            val activity = activitySelector(state)
            // With no selected activity, Finish has already been dispatched but nothing is
            // launched.
            activity?.also {
                activity.startActivity(
                    Intent(it, DesignTimeRequestDrawOverPermissionsActivity::class.java)
                )
            }
        }
    } catch (e: Exception) {
        throw MxoException(e, ChipErrorType.SHOW_PERMISSION_ERROR)
    }
}
