/*
 * Read-only view of an OkHttp request. Each property is recomputed from the wrapped request on
 * every access, so nothing is cached.
 */
package app.network.http

import http.Headers
import http.HttpBody
import http.HttpMethod
import http.HttpRequest
import java.net.URL
import okhttp3.Request

class OkHttpRequest(val okHttpRequest: Request) : HttpRequest {
    override val headers: Headers
        get() = okHttpRequest.headers.toHeaderMap()
    override val body: HttpBody?
        get() = okHttpRequest.body?.let { ResponseBody(it) }
    override val method: HttpMethod
        get() = HttpMethod.parse(okHttpRequest.method)

    override val url: URL
        get() = okHttpRequest.url.toUrl()
}
