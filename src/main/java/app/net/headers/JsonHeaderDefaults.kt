/*
 * Fills in missing Content-Type and Accept headers with the JSON UTF-8 media type.
 */
package app.net.headers

import http.HttpHeader
import http.MediaType
import http.RequestConfigurator.RequestBuilderScope
import http.RequestConfigurator
import http.getAcceptHeader
import http.getContentTypeHeader

object JsonHeaderDefaults {

    fun createPlugin(): RequestConfigurator = RequestConfigurator {
        it.applyJsonHeaders()
    }

    private fun RequestBuilderScope.applyJsonHeaders() {
        val contentType = build().headers.getContentTypeHeader()
        val acceptHeader = build().headers.getAcceptHeader()
        // Cancels only when both headers already have values, so a request that has one of them
        // still gets the other.
        if (!contentType.isNullOrEmpty() && !acceptHeader.isNullOrEmpty()) {
            cancel()
        } else {
            onRequest {
                headers = headers.builder().apply {
                    // Each check is independent: a header that already has a value is left
                    // untouched.
                    if (contentType.isNullOrEmpty()) {
                        add(HttpHeader.CONTENT_TYPE.value, MediaType.JSON_UTF8.value)
                    }
                    if (acceptHeader.isNullOrEmpty()) {
                        add(HttpHeader.ACCEPT.value, MediaType.JSON_UTF8.value)
                    }
                }.build()
            }
        }
    }
}
