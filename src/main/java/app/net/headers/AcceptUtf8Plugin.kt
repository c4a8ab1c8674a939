/*
 * Adds a UTF-8 charset to a request's Accept header. applyAcceptUtf8 reads the headers built so
 * far, picks a new value, and then registers an onRequest step that swaps it in.
 */
package app.net.headers

import http.HttpHeader
import http.MediaType
import http.RequestConfigurator.RequestBuilderScope
import http.RequestConfigurator
import http.getAcceptHeader

object AcceptUtf8Plugin {

    fun createPlugin(): RequestConfigurator = RequestConfigurator {
        it.applyAcceptUtf8()
    }

    private fun RequestBuilderScope.applyAcceptUtf8() {
        val accept = build().headers.getAcceptHeader()

        if (!accept.isNullOrEmpty()) {
            // Base JSON, HTML, text and XML types map to their UTF-8 variants, and UTF-8 variants
            // pass through as they are. A value that parse maps to null is kept if it contains
            // "charset=" (matched case-sensitively). Otherwise "; charset=utf-8" is appended.
            val value = when (MediaType.parse(accept)) {
                MediaType.JSON -> MediaType.JSON_UTF8.value
                MediaType.HTML -> MediaType.HTML_UTF8.value
                MediaType.PLAIN_TEXT -> MediaType.PLAIN_TEXT_UTF8.value
                MediaType.XML -> MediaType.XML_UTF8.value
                MediaType.JSON_UTF8, MediaType.HTML_UTF8,
                MediaType.PLAIN_TEXT_UTF8, MediaType.XML_UTF8,
                -> accept

                null -> {
                    if (accept.contains("charset=", ignoreCase = false)) {
                        accept
                    } else {
                        accept + "; charset=utf-8"
                    }
                }
            }

            onRequest {
                headers = headers.builder()
                    .remove(HttpHeader.ACCEPT.value.lowercase())
                    .add(HttpHeader.ACCEPT.value, value)
                    .build()
            }
        } else {
            // With no Accept value there is nothing to rewrite.
            cancel()
        }
    }
}
