package attributes

import app.navigation.popStackReducer
import app.store.MapState
import app.thunk.ThunkAction
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiEvent
import elvelor.ElveLor

/**
 * Hands the customer attribute chosen in the propositions list to the capture activity that opened
 * it, then leaves the list.
 */
internal fun selectAction(attribute: ElveLor?): ThunkAction<MapState> = ThunkAction { serviceLocator, dispatcher, getState ->
    dispatcher.dispatch(DesignTimeUiEvent.ItemSelected("CUSTOMER_ATTRIBUTE_LIST_ATTRIBUTE_SELECTED_FOR_CAPTURE_ACTIVITY", attribute))
    popStackReducer().run(serviceLocator, dispatcher, getState)
}
