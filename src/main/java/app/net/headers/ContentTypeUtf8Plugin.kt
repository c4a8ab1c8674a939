/*
 * Adds a UTF-8 charset to a request's Content-Type header. It reads the current headers when the
 * configurator runs and rewrites them later, inside onRequest.
 */
package app.net.headers

import http.HttpHeader
import http.MediaType
import http.RequestConfigurator.RequestBuilderScope
import http.RequestConfigurator
import http.getContentTypeHeader

object ContentTypeUtf8Plugin {

    fun createPlugin(): RequestConfigurator = RequestConfigurator {
        it.applyContentTypeUtf8()
    }

    private fun RequestBuilderScope.applyContentTypeUtf8() {
        val contentType = build().headers.getContentTypeHeader()

        if (!contentType.isNullOrEmpty()) {
            // Four known base types become their UTF-8 variants, and values that are already UTF-8
            // stay unchanged. When parse yields null, a value X without "charset=" (case-sensitive
            // match) becomes "X; charset=utf-8".
            val value = when (MediaType.parse(contentType)) {
                MediaType.JSON -> MediaType.JSON_UTF8.value
                MediaType.HTML -> MediaType.HTML_UTF8.value
                MediaType.PLAIN_TEXT -> MediaType.PLAIN_TEXT_UTF8.value
                MediaType.XML -> MediaType.XML_UTF8.value
                MediaType.JSON_UTF8, MediaType.HTML_UTF8,
                MediaType.PLAIN_TEXT_UTF8, MediaType.XML_UTF8,
                -> contentType

                null -> {
                    if (contentType.contains("charset=", ignoreCase = false)) {
                        contentType
                    } else {
                        contentType + "; charset=utf-8"
                    }
                }
            }

            // Removal uses the lowercased header name, while the new value is added under the
            // canonical name.
            onRequest {
                headers = headers.builder()
                    .remove(HttpHeader.CONTENT_TYPE.value.lowercase())
                    .add(HttpHeader.CONTENT_TYPE.value, value)
                    .build()
            }
        } else {
            // An absent or empty Content-Type means there is nothing to mark.
            cancel()
        }
    }
}
