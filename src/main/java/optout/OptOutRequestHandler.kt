package optout

import app.store.MapState
import app.store.Store
import http.RequestConfigurator

/**
 * When the selector holds, the request is aborted with a locally built response, otherwise it is
 * cancelled.
 */
internal fun createRequestHandler(store: Store<MapState>): RequestConfigurator = RequestConfigurator { api ->
    if (getEitherSavedSelector().invoke(store.state)) {
        api.abortWith {
            reason = "OK"
            statusCode = 1000
            body = "Request aborted. Customer has opted out of tracking."
        }
    } else {
        api.cancel()
    }
}
