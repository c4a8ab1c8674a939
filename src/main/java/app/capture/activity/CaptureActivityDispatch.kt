/*
 * Builds a stateless thunk that, when run, copies the activity type chosen in the capture activity
 * configuration into the activity type list selection and then navigates in the default direction.
 * It reads the store only at run time, and its result is whatever the navigation thunk returns.
 */
package app.capture.activity

import activitytypelist.ActivityTypeAction
import app.navigation.NavigationDirection
import app.navigation.navigateToDirection
import app.store.AppState
import app.store.Dispatcher
import xb.GetState
import app.thunk.ThunkAction
import com.zalbetia.mxo.internal.services.ServiceLocator

private class CaptureActivityConfigurationDispatch internal constructor() : ThunkAction<AppState> {
    override fun run(
        serviceLocator: ServiceLocator,
        dispatcher: Dispatcher,
        getState: GetState<AppState>
    ): Any? = dispatch(serviceLocator, dispatcher, getState)
}

internal fun createDispatchAction(): ThunkAction<AppState> =
    CaptureActivityConfigurationDispatch()

private fun dispatch(
    serviceLocator: ServiceLocator,
    dispatcher: Dispatcher,
    getState: GetState<AppState>
): Any? {
    // The activity type already chosen is selected in the list, when there is one. Navigation
    // follows in either case.
    CaptureActivitySelectors.pointSelector(getState())?.let { point ->
        dispatcher.dispatch(ActivityTypeAction.UpdateSelectedActivityType(point))
    }
    // The navigation thunk is run directly with the same locator, dispatcher and state getter
    // rather than being dispatched, so its return value becomes this thunk's result.
    return navigateToDirection(NavigationDirection.DEFAULT)
        .run(serviceLocator, dispatcher, getState)
}
