package app.designtime.touchpoints

import app.store.MapState
import app.thunk.ThunkAction

/**
 * Dispatches a [TouchpointResult.Reset] followed by a [TouchpointResult.CreateRequest] action.
 */
internal val createTouchpointEpic: ThunkAction<MapState>
    get() = ThunkAction { _, dispatcher, _ ->
        dispatcher.dispatch(TouchpointResult.Reset)
        // The request is dispatched only after Reset has been dispatched.
        dispatcher.dispatch(TouchpointResult.CreateRequest)
    }
