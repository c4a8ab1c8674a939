/*
 * Wraps an OkHttp response, which may be null, and lets status code, reason and body be overridden
 * before build() makes a new Response. With no response, defaults stand in: code Int.MAX_VALUE,
 * empty message, JSON UTF-8 content type, HTTP/1.1 and no headers.
 */
package app.network.http

import http.HttpVersion
import http.MediaType
import http.MutableHttpResponse
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

class OkHttpResponse(private val request: Request, private val response: Response?) :
    MutableHttpResponse {
    private var code: Int = response?.code ?: Int.MAX_VALUE
    private var message: String = response?.message ?: ""
    private var bodyContent: String? = null

    private val mediaType =
        response?.body?.contentType() ?: MediaType.JSON_UTF8.toMediaType()
    private val protocol =
        response?.protocol?.toHttpVersion() ?: HttpVersion.HTTP_1_1
    private val headers = response?.headers ?: okhttp3.Headers.headersOf()

    override var statusCode: Int
        get() = code
        set(value) {
            code = value
        }

    override fun setBody(value: String) {
        bodyContent = value
    }

    override fun setReason(value: String) {
        message = value
    }

    /**
     * Starts from the original response's builder, or from a bare one bound to the request.
     * Headers are always the original's, or none, even when the body is replaced.
     */
    fun build(): Response {
        val builder = response?.newBuilder() ?: Response.Builder().request(request)
        val builder1 = builder.code(code)
            .message(message)
            .protocol(protocol.toOkHttpProtocol())
        // A body set through setBody replaces the original, which is closed, and is encoded with
        // the original content type, or JSON UTF-8.
        val body: ResponseBody? = bodyContent?.let {
            response?.body?.close()
            it.toResponseBody(mediaType)
        } ?: response?.body
        return builder1
            .body(body)
            .headers(headers)
            .build()
    }
}
