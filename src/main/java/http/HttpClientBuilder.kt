/*
 * Fluent contract for configuring an HTTP client; each method returns an HttpClientBuilder so
 * calls can be chained. It registers request configurators as interceptors or network
 * interceptors, sets connect, read, write and whole-call timeouts in a given TimeUnit, and takes a
 * token provider, a poll interval and a logger.
 */
package http

import app.logging2.Logger2
import java.util.concurrent.TimeUnit

interface HttpClientBuilder {
    fun addNetworkInterceptor(interceptor: RequestConfigurator): HttpClientBuilder
    fun addInterceptor(interceptor: RequestConfigurator): HttpClientBuilder
    fun connectTimeout(timeout: Long, unit: TimeUnit): HttpClientBuilder
    fun readTimeout(timeout: Long, unit: TimeUnit): HttpClientBuilder
    fun writeTimeout(timeout: Long, unit: TimeUnit): HttpClientBuilder
    fun setCallTimeout(timeout: Long, unit: TimeUnit): HttpClientBuilder
    fun setCredentialsProvider(provider: TokenProvider): HttpClientBuilder

    fun setPollInterval(interval: Long, unit: TimeUnit): HttpClientBuilder

    fun setLogger(logger: Logger2): HttpClientBuilder

}
