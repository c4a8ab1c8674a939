/*
 * Editable copy of an OkHttp request: url and headers start from the original, and build() writes
 * their current values back.
 */
package app.network.http

import http.Headers
import http.MutableHttpRequest
import java.net.URL
import okhttp3.Request

class MutableRequest(okHttpRequest: Request) : MutableHttpRequest {
    private val requestBuilder: Request.Builder = okHttpRequest.newBuilder()
    override var url: URL = okHttpRequest.url.toUrl()
    /**
     * Built with associate, so a repeated header name keeps only its last value.
     */
    override var headers: Headers =
        Headers(okHttpRequest.headers.associate { it.first to it.second })

    fun build(): Request = requestBuilder
        .headers(okhttp3.Headers.Builder().apply {
            headers.forEach { add(it.key, it.value) }
        }.build())
        .url(url)
        .build()
}
