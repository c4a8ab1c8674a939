/*
 * Creates a thunk that switches the SDK mode to the requested one when the user's role allows it.
 * It dispatches the mode change and, when moving from a design-time mode to a preview mode, also
 * records the design-time mode being left. Any exception is rethrown inside an MxoException
 * carrying the SDK-mode update error code.
 */
package app.config

import app.diagnostics.TouchpointErrorCode
import app.store.Dispatcher
import app.store.MapState
import xb.GetState
import app.thunk.ThunkAction
import app.util.MxoException
import com.zalbetia.mxo.internal.services.ServiceLocator

fun sdkModeEpic(designTimeMode : SdkMode?): ThunkAction<MapState> {
  return ThunkAction { serviceLocator: ServiceLocator, d: Dispatcher, g: GetState<MapState> ->
    try {
      val state : MapState = g()

      //Don't change anything if user can't use designtime mode options.
      val userType: UserRole = userType(state)
      var sdkModeToDispatch: SdkMode? = designTimeMode
      val currentSdkMode = runtimeMode(state)
      // Requesting the mode already in effect dispatches nothing, including a null request when
      // the current mode is null.
      if (currentSdkMode == designTimeMode) { return@ThunkAction Unit }
      if(userType != UserRole.USER) {
        // A null request from a non-USER role becomes DESIGN_TIME_OFF.
        if (sdkModeToDispatch == null) {
          sdkModeToDispatch = SdkMode.DESIGN_TIME_OFF
        }
        d.dispatch(SdkModeAction.SdkModeChange(sdkModeToDispatch))
        // currentSdkMode was read before the dispatch, so this compares the old mode with the new
        // one.
        if(designTimeModes.contains(currentSdkMode) &&
            previewModes.contains(sdkModeToDispatch)){
          d.dispatch(SdkModeAction.SdkModeUpdateLastDesignTimeMode(currentSdkMode))
        }
      }
    } catch (e:Exception) {
      throw MxoException(e, TouchpointErrorCode.ERROR_UPDATING_SDKMODE)
    }
  }
}
