/*
 * Configures a request from eitherSavedSelector on the store's current state: true gives a fixed
 * success response, false cancels it.
 */
package optout

import app.store.MapState
import app.store.Store
import http.RequestConfigurator

internal fun createRequestHandler(store: Store<MapState>): RequestConfigurator = RequestConfigurator { api ->
    if (eitherSavedSelector.invoke(store.state)) {
        api.onSuccess {
            setReason("OK")
            statusCode = 1000
            setBody("Request aborted. Customer has opted out of tracking.")
        }
    } else {
        api.cancel()
    }
}
