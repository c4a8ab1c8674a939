/*
 * Tags the calling thread's network traffic statistics with a fixed value, then passes each
 * request on unchanged.
 */
package app.network.http

import android.net.TrafficStats
import okhttp3.Interceptor
import okhttp3.Response

object TrafficStatsInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        TrafficStats.setThreadStatsTag(10000)
        return chain.proceed(chain.request())
    }
}
