/*
 * Lets a RequestConfigurator act as an OkHttp interceptor: it edits the request through a
 * RequestBuilder over the chain, and then the chain proceeds.
 */
package app.network.http

import http.RequestConfigurator
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

internal class InterceptorAdapter(private val thInterceptor: RequestConfigurator) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = RequestBuilder(chain)
        thInterceptor.configure(request)
        return request.proceed()
    }
}
