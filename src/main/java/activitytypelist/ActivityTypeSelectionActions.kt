/*
 * Builds a thunk that announces a chosen activity type, which may be null, as a UI ItemSelected
 * event. It then pops the navigation stack using the same locator, dispatcher and state getter.
 */
package activitytypelist

import app.activity.ActivityType
import app.navigation.popStackReducer
import app.store.MapState
import app.thunk.ThunkAction
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiEvent

fun selectActivity(activityType: ActivityType?): ThunkAction<MapState> =
    ThunkAction { serviceLocator, dispatcher, getState ->

        // Dispatch the selection event
        dispatcher.dispatch(
            DesignTimeUiEvent.ItemSelected("DESIGNTIME_ACTIVITY_TYPE_LIST_ACTIVITY_SELECTED_EVENT", activityType)
        )

        // The pop runs only after the selection event has been dispatched.
        popStackReducer().run(serviceLocator, dispatcher, getState)
    }
