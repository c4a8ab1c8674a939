/*
 * Builds a thunk that, only when the runtime is ready and design-time mode is on, starts a capture
 * attribute configuration for a display element, using the item key and preference name currently
 * held in the preferences state. Any exception, including one from the nested action, is rethrown
 * as an MxoException carrying the preferences-opening error code.
 */
package preferences2

import app.capture.config.createCaptureAttributeConfigurationAction
import app.capture.preferences.PreferencesSelectors
import app.capture2.CaptureControlType
import app.config.ConfigSelectors
import app.config.inDesignTimeMode
import app.diagnostics.CaptureErrorCode
import app.store.AppState
import app.store.Dispatcher
import app.thunk.ThunkAction
import app.util.MxoException
import com.zalbetia.mxo.internal.services.ServiceLocator

/**
 * Open the attribute configuration preferences
 */
object DisplayElementPreferencesAction {
  fun createAction(): ThunkAction<AppState> {
    return ThunkAction { serviceLocator, dispatch, getState ->
      openIfEnabled(serviceLocator, dispatch, getState)
    }
  }

  private fun openIfEnabled(serviceLocator: ServiceLocator, dispatch: Dispatcher, getState: () -> AppState) {
    try {
      val state = getState()
      val runtimeReadySelector = ConfigSelectors.runtimeReady.invoke(state)
      val inDesignTimeModeSelector = inDesignTimeMode.invoke(state)

      if (runtimeReadySelector && inDesignTimeModeSelector) {
        val itemKey = PreferencesSelectors.itemKey.invoke(state)
        val preferenceName = PreferencesSelectors.preferenceName.invoke(state)

        // The preference name serves as the interaction id, and existingId is null, so no existing
        // configuration id is supplied.
        createCaptureAttributeConfigurationAction(
          path = itemKey,
          elementType = CaptureControlType.DISPLAY_ELEM.name,
          interactionId = preferenceName,
          existingId = null
        ).run(serviceLocator, dispatch, getState)
      }
    } catch (e: Exception) {
      throw MxoException(e, CaptureErrorCode.ERROR_OPENING_PREFERENCES)
    }
  }
}
