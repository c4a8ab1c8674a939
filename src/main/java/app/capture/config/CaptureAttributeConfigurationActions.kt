/*
 * Builds a thunk that loads a capture attribute's element type, path, interaction id and existing
 * id into the store, then navigates to the capture attribute configuration screen. The thunk
 * passes its locator, dispatcher and state getter to dispatchCaptureAttributeConfiguration. That
 * function dispatches the updates in order and reuses the same three for the navigation and
 * launcher thunks.
 */
@file:JvmName("CaptureAttributeConfigurationActions")

package app.capture.config

import app.capture.attribute.AttributeValues
import app.capture.update.CaptureAttributeUpdate
import app.capture2.CaptureControlType
import app.diagnostics.CaptureErrorCode
import app.interaction2.InteractionConfiguration
import app.logging2.Logger2
import app.navigation.hasStackSelector
import app.navigation.navigateToDirection
import app.runtime.PointPath
import app.store.Dispatcher
import app.store.MapState
import app.thunk.ThunkAction
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivityLauncher
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon

fun createCaptureAttributeConfigurationAction(
    path: String?,
    elementType: String?,
    interactionId: String?,
    existingId: String?
): ThunkAction<MapState> = ThunkAction { serviceLocator, dispatch, getState ->
    dispatchCaptureAttributeConfiguration(elementType, path, interactionId, existingId, serviceLocator, dispatch, getState)
}

private fun dispatchCaptureAttributeConfiguration(
    elementType: String?,
    path: String?,
    interactionId: String?,
    existingId: String?,
    serviceLocator: ServiceLocator,
    dispatch: Dispatcher,
    getState: () -> MapState
) {
    // Read before any update is dispatched, so the launch decision reflects the state when the
    // thunk started. When no stack selector is present, the design-time activity is launched at
    // the end.
    val isDispatchActivityLauncher = !hasStackSelector(getState())
    // A null or empty element type is logged and skipped. The remaining updates and the navigation
    // still run.
    if (elementType.isNullOrEmpty()) {
        (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP).log(
            CaptureErrorCode.ERROR_NULL_CAPTURE_ATTRIBUTE_CONFIGURATION_OBJECT,
            null,
            "Capture Element Type"
        )
    } else {
        // valueOf needs the exact name of a CaptureControlType constant and throws otherwise, and
        // nothing here catches it.
        dispatch(CaptureAttributeUpdate.UpdateCaptureAttributeElementType(CaptureControlType.valueOf(elementType)))
    }
    if (path.isNullOrEmpty()) {
        (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP).log(
            CaptureErrorCode.ERROR_NULL_CAPTURE_ATTRIBUTE_CONFIGURATION_OBJECT,
            null,
            "Capture Path"
        )
    } else {
        dispatch(CaptureAttributeUpdate.UpdateCaptureAttributePath(PointPath(path)))
    }
    // Unlike the two fields above, the interaction id and existing id are dispatched even when
    // null or empty.
    dispatch(CaptureAttributeUpdate.UpdateCaptureAttributeInteractionId(InteractionConfiguration.createId(interactionId)))
    dispatch(CaptureAttributeUpdate.UpdateExistingId(AttributeValues.attribute(existingId)))
    navigateToDirection(CaptureAttributeConfigurationInfo).run(serviceLocator, dispatch, getState)
    if (isDispatchActivityLauncher) {
        DesignTimeActivityLauncher.launcher().run(serviceLocator, dispatch, getState)
    }
}
