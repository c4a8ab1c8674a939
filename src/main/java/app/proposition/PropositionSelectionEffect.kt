/*
 * Makes a thunk for a chosen proposition. It first dispatches an ItemSelected UI event carrying
 * that proposition under a fixed event name. It then runs the thunk from popStackReducer with the
 * same locator, dispatcher and state getter, and returns that thunk's result.
 */
package app.proposition

import app.navigation.popStackReducer
import app.store.Dispatcher
import app.store.MapState
import app.thunk.ThunkAction
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiEvent
import com.zalbetia.mxo.internal.services.ServiceLocator
import proposition.Proposition

internal fun createSelectionEffect(proposition: Proposition): ThunkAction<MapState> = ThunkAction { serviceLocator, dispatcher, getState ->
    runSelection(proposition, serviceLocator, dispatcher, getState)
}

private fun runSelection(
    proposition: Proposition,
    serviceLocator: ServiceLocator,
    dispatcher: Dispatcher,
    getState: () -> MapState
): Any? {
    dispatcher.dispatch(
        DesignTimeUiEvent.ItemSelected(
            "DESIGNTIME_PROPOSITION_LIST_PROPOSITION_SELECTED_EVENT",
            proposition
        )
    )
    // The pop runs only after the selection event has been dispatched.
    return popStackReducer().run(serviceLocator, dispatcher, getState)
}
