package app.attributes

import app.navigation.popStackReducer
import app.store.MapState
import app.thunk.ThunkAction
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiEvent
import elvelor.ElveLor

/** Thunks of the customer attribute list. */
object AttributeActions {

    /** Hands the chosen attribute to the screen that opened the list, then leaves the list. */
    fun change(attribute: ElveLor?): ThunkAction<MapState> = ThunkAction { serviceLocator, dispatcher, getState ->
        dispatcher.dispatch(DesignTimeUiEvent.ItemSelected("CUSTOMER_ATTRIBUTE_LIST_ATTRIBUTE_SELECTED", attribute))
        popStackReducer().run(serviceLocator, dispatcher, getState)
    }
}
