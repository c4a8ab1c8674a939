/*
 * Supplies a request configurator that checks the built request's dataMimeType header against the
 * JSON media type: a different or absent value gets the header added through onRequest, a matching
 * one leads to cancel, and any thrown failure also ends in cancel.
 */
package app.interaction.exchange

import http.MediaType
import http.RequestConfigurator

fun createJsonMimeTypeInterceptor(): RequestConfigurator = RequestConfigurator { api ->
    ensureJsonDataMimeType(api)
}

private fun ensureJsonDataMimeType(api: RequestConfigurator.RequestBuilderScope) {
    runCatching {
        val requestBuilt = api.build()
        if (requestBuilt.headers["dataMimeType"] != MediaType.JSON.value) {
            api.onRequest {
                headers = headers.builder().add(
                    "dataMimeType",
                    MediaType.JSON.value
                ).build()
            }
        } else {
            api.cancel()
        }
    }.onFailure {
        // A failure while cancelling is ignored.
        runCatching { api.cancel() }
    }
}
