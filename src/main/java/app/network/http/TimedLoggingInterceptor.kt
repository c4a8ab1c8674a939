/*
 * Logs the request's URL, connection, headers, body and tag before sending, then times the call on
 * a monotonic clock. Afterwards it logs the response's headers, body, status and elapsed
 * milliseconds. A failed call is logged and rethrown. The response body is read from a buffered
 * copy, so the returned response can still be read.
 */
package app.network.http

import app.diagnostics.NetworkLogEvent
import app.logging2.Logger2
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.Locale
import kotlin.time.TimeSource
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import okio.GzipSource

class TimedLoggingInterceptor(
    private val logger: Logger2
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        logger.debug {
            val requestBody: String? = request.body?.let { body ->
                try {
                    // With no content type there is no charset, so the body is logged as Empty
                    // Body; a content type without a charset falls back to UTF-8.
                    val charset = body.contentType()?.charset(StandardCharsets.UTF_8) ?: return@let null
                    // The body is written into a scratch buffer to get its text, and any error
                    // becomes the logged text instead.
                    Buffer().use { requestBuffer ->
                        body.writeTo(requestBuffer)
                        requestBuffer.readString(charset)
                    }
                } catch (e: Exception) {
                    "Error parsing body: ${e.message}"
                }
            } ?: "Empty Body"
            NetworkLogEvent.REQUEST_DEBUG_INFO.message.format(
                request.url,
                chain.connection() ?: "No connection information.",
                request.headers.toString(),
                requestBody,
                request.tag()
            )
        }

        val startNs = TimeSource.Monotonic.markNow()
        val response: Response = try {
            chain.proceed(chain.request())
        } catch (e: Exception) {
            logger.e { "Request Failed: ${request.url}" }
            throw e
        }
        val tookMs = startNs.elapsedNow().inWholeMilliseconds

        logger.debug {
            val responseBody = response.body
            val responseBodyString = responseBody?.let { body ->
                val contentLength = body.contentLength()
                val source = body.source()
                // Requesting Long.MAX_VALUE buffers the whole body in the source without consuming
                // it, so the caller can still read the returned response.
                source.request(Long.MAX_VALUE)
                var buffer = source.buffer
                val encoding = response.headers["Content-Encoding"]
                if ("gzip".equals(encoding, ignoreCase = true)) {
                    // Gzip bodies are decompressed from a clone, so the source's own buffer keeps
                    // the compressed bytes for the caller.
                    GzipSource(buffer.clone()).use { gzippedResponseBody ->
                        buffer = Buffer()
                        buffer.writeAll(gzippedResponseBody)
                    }
                }

                val charset: Charset = body.contentType()?.charset() ?: Charset.forName("UTF-8")
                // A length of 0 logs an empty string; an unknown length of -1 still reads whatever
                // was buffered, and clone leaves that buffer untouched.
                if (contentLength != 0L) {
                    buffer.clone().readString(charset)
                } else {
                    ""
                }
            }
            NetworkLogEvent.RESPONSE_DEBUG_INFO.message.format(
                Locale.US,
                request.url,
                tookMs,
                response.headers.toString(),
                responseBodyString,
                response.code
            )
        }

        return response
    }
}
