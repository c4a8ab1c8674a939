/*
 * Builds a thunk that acts only when the runtime is ready and design-time mode is on. It stores
 * the interaction id in the capture preferences state, navigates to the capture attribute
 * preferences screen, and launches the design-time activity only if no navigation stack existed
 * yet. Any exception is rethrown as an MxoException carrying the preferences-opening error code.
 */
package preferences2

import app.capture.preferences.CapturePreferencesAction
import app.config.ConfigSelectors
import app.config.inDesignTimeMode
import app.diagnostics.CaptureErrorCode
import app.navigation.hasStackSelector
import app.navigation.navigateToDirection
import app.store.AppState
import app.store.Dispatcher
import app.thunk.ThunkAction
import app.util.MxoException
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivityLauncher
import com.zalbetia.mxo.internal.services.ServiceLocator

/**
 * Open the attribute configuration preferences
 */
object CloseAction {
  fun createAction(interactionId: String): ThunkAction<AppState> {
    return ThunkAction { serviceLocator, dispatch, getState ->
      openPreferences(interactionId, serviceLocator, dispatch, getState)
    }
  }

  private fun openPreferences(interactionId: String, serviceLocator: ServiceLocator, dispatch: Dispatcher, getState: () -> AppState) {
    try {
      val state = getState()
      val runtimeReadySelector = ConfigSelectors.runtimeReady.invoke(state)
      val inDesignTimeModeSelector = inDesignTimeMode.invoke(state)

      if (runtimeReadySelector && inDesignTimeModeSelector) {
        // This is read before navigating, so the launch decision below reflects the stack as it
        // was when this action began.
        val hasStack = hasStackSelector.invoke(getState())

        // This is dispatched before navigating, so the id is already in state when the preferences
        // screen is reached.
        dispatch(CapturePreferencesAction.UpdateCaptureAttributePreferencesInteractionId(interactionId))

        navigateToDirection(CaptureAttributePreferencesScope)
          .run(serviceLocator, dispatch, getState)

        // Dont launch a new stack if there is already one launched
        if (!hasStack) {
          DesignTimeActivityLauncher
            .launcher()
            .run(serviceLocator, dispatch, getState)
        }
      }
    } catch (e: Exception) {
      throw MxoException(e, CaptureErrorCode.ERROR_OPENING_PREFERENCES)
    }
  }
}
