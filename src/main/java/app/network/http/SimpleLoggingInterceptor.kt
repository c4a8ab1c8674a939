/*
 * Logs a start event and an end event, each with the request URL, around passing the request on
 * unchanged.
 */
package app.network.http

import app.diagnostics.NetworkLogEvent
import app.logging2.Logger2
import okhttp3.Interceptor
import okhttp3.Response

class SimpleLoggingInterceptor(
    private val logger: Logger2,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        logger.log(NetworkLogEvent.REQUEST_START, null, request.url)
        // If proceed throws, no end event is logged.
        val response = chain.proceed(request)
        logger.log(NetworkLogEvent.REQUEST_END, null, request.url)
        return response
    }
}
