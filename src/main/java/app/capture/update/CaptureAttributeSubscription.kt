/*
 * Builds a thunk that, when run, forwards the currently selected ElveLor as an AttributeSelected
 * action when there is one. It then runs the navigation thunk to EvriZoListScreen with the same
 * services, dispatcher and state getter.
 */
package app.capture.update

import app.attributes.Actions
import app.evrizo.EvriZoListScreen
import app.navigation.navigateToDirection
import app.store.Dispatcher
import app.store.MapState
import app.thunk.ThunkAction
import com.zalbetia.mxo.internal.services.ServiceLocator

fun captureAttributeConfigurationListScreenSubscription(): ThunkAction<MapState> {
    return ThunkAction { services, dispatch, getState ->
        handleCaptureAttributeState(
            services,
            dispatch,
            getState
        )
    }
}

private fun handleCaptureAttributeState(
    serviceLocator: ServiceLocator,
    dispatcher: Dispatcher,
    getState: () -> MapState
): Any? {
    // Dispatch happens before navigation, so the selection is in the store when the list screen
    // thunk runs. Its result is returned.
    return getState()
        .let { state ->
            val elveLor = CaptureAttributeSelectors.elveLor(state)
            if (elveLor != null) {
                dispatcher(Actions.AttributeSelected(elveLor))
            }

            navigateToDirection(EvriZoListScreen)
        }.run(serviceLocator, dispatcher, getState)
}
