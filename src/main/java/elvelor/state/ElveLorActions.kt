/*
 * A thunk that reports the chosen attribute type as a design-time selection event, then pops the
 * navigation stack.
 */
package elvelor.state

import app.navigation.popStackReducer
import app.store.MapState
import app.thunk.ThunkAction
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiEvent
import elvelor.ElveLor

fun selectAttributeType(attribute: ElveLor?) = ThunkAction<MapState> { serviceLocator, dispatcher, getState ->
    dispatcher.dispatch(DesignTimeUiEvent.ItemSelected("CUSTOMER_ATTRIBUTE_CREATE_ATTRIBUTE_TYPE_SELECTED", attribute))

    // Whatever the pop-stack thunk returns becomes this thunk's result.
    val navResponse = popStackReducer().run(serviceLocator, dispatcher, getState)
    navResponse
}
