/*
 * Builds a RequestConfigurator whose request hook replaces the internal TELEMETRY-IS-AUTOMATIC
 * header with an X-MXO-SDK header built from the store state at request time.
 */
package telemetry

import http.RequestConfigurator
import app.store.MapState
import app.store.Store

object TelemetryApiFactory {
    fun createApi(store: Store<MapState>): RequestConfigurator {
        return RequestConfigurator { api ->
            addInterceptor(store, api)
        }
    }
}

private fun addInterceptor(store: Store<MapState>, api: RequestConfigurator.RequestBuilderScope) {
    api.onRequest {
        // A missing header counts as automatic, and any value other than a case-insensitive "true"
        // counts as manual.
        val isAutomatic = headers["TELEMETRY-IS-AUTOMATIC"]?.toBoolean() ?: true
        val headerFactory = HEADER_PROVIDER.invoke(store.state)
        val telemetryHeader = headerFactory(isAutomatic)
        headers = headers
            .builder()
            .remove("TELEMETRY-IS-AUTOMATIC")
            .add("X-MXO-SDK", telemetryHeader)
            .build()
    }
}
