/*
 * Turns client settings into an OkHttp client. Timeout setters write straight into an OkHttp
 * builder copied from sharedClient, while interceptors, loggers, the credentials provider and the
 * poll interval wait in fields until build() installs them. Every setter returns the same builder,
 * so calls can be chained inside a newClient block. build() adds an authenticator when a
 * credentials provider is set, and wraps the finished OkHttpClient in LoggingClient.
 */
package app.network.http

import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.network.http.HttpClient
import http.HttpClientBuilder
import http.RequestConfigurator
import http.TokenProvider
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.microseconds
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.nanoseconds
import kotlin.time.Duration.Companion.seconds
import okhttp3.OkHttpClient

class ClientBuilder(
    private val logger: Logger2,
    private val coroutineDispatchers: DispatcherProvider
) : HttpClientBuilder {
    /**
     * Copied from sharedClient with newBuilder, so every built client shares its connection pool
     * and dispatcher threads.
     */
    private val clientBuilder: OkHttpClient.Builder = sharedClient.newBuilder()
    private val interceptors = ArrayList<RequestConfigurator>()
    private val networkInterceptors = ArrayList<RequestConfigurator>()
    private var logInterceptor: TimedLoggingInterceptor? = null
    private var eventHandler: SimpleLoggingInterceptor? = null
    private var credentialsProvider: TokenProvider? = null
    private var timeout: CoroutineDns? = null

    override fun addNetworkInterceptor(interceptor: RequestConfigurator): HttpClientBuilder = apply {
        networkInterceptors.add(interceptor)
    }

    override fun addInterceptor(interceptor: RequestConfigurator): HttpClientBuilder = apply {
        interceptors.add(interceptor)
    }

    override fun connectTimeout(timeout: Long, unit: TimeUnit): HttpClientBuilder = apply {
        clientBuilder.connectTimeout(timeout, unit)
    }

    override fun readTimeout(timeout: Long, unit: TimeUnit): HttpClientBuilder = apply {
        clientBuilder.readTimeout(timeout, unit)
    }

    override fun writeTimeout(timeout: Long, unit: TimeUnit): HttpClientBuilder = apply {
        clientBuilder.writeTimeout(timeout, unit)
    }

    override fun setCallTimeout(timeout: Long, unit: TimeUnit): HttpClientBuilder = apply {
        clientBuilder.callTimeout(timeout, unit)
    }

    /**
     * Each call destroys the previous CoroutineDns, if any, and replaces it, so only the last
     * interval counts; the when covers every TimeUnit, e.g. (500, MILLISECONDS) becomes a 500 ms
     * Duration.
     */
    override fun setPollInterval(interval: Long, unit: TimeUnit): HttpClientBuilder = apply {
        this.timeout?.destroy()
        val pollInterval = when (unit) {
            TimeUnit.NANOSECONDS -> interval.nanoseconds
            TimeUnit.MICROSECONDS -> interval.microseconds
            TimeUnit.MILLISECONDS -> interval.milliseconds
            TimeUnit.SECONDS -> interval.seconds
            TimeUnit.MINUTES -> interval.minutes
            TimeUnit.HOURS -> interval.hours
            TimeUnit.DAYS -> interval.days
        }
        this.timeout = CoroutineDns(
            timeout = pollInterval,
            dispatchers = coroutineDispatchers,
            logger = logger
        )
    }

    override fun setCredentialsProvider(provider: TokenProvider): HttpClientBuilder = apply {
        this.credentialsProvider = provider
    }

    /**
     * This logger feeds only the two logging interceptors; CoroutineDns and the returned
     * LoggingClient keep the constructor's logger.
     */
    override fun setLogger(logger: Logger2): HttpClientBuilder = apply {
        logInterceptor = TimedLoggingInterceptor(logger)
        eventHandler = SimpleLoggingInterceptor(logger)
    }

    fun build(): HttpClient {
        // Interceptors and network interceptors are added in this fixed order, whatever order the
        // setters were called in.
        this.eventHandler?.let { clientBuilder.addNetworkInterceptor(it) }
        // Network interceptors run in insertion order: the event handler if a logger was set, then
        // TrafficStatsInterceptor, then the addNetworkInterceptor configurators.
        clientBuilder.addNetworkInterceptor(TrafficStatsInterceptor)

        if (interceptors.isNotEmpty()) {
            interceptors.forEach { interceptor ->
                clientBuilder.addInterceptor(InterceptorAdapter(interceptor))
            }
        }
        if (networkInterceptors.isNotEmpty()) {
            networkInterceptors.forEach { interceptor ->
                clientBuilder.addNetworkInterceptor(InterceptorAdapter(interceptor))
            }
        }
        // OkHttp gets an authenticator only when a credentials provider was set; on a challenge it
        // retries with a fresh bearer token, or gives up when none comes back.
        credentialsProvider?.let { provider ->
            val authenticator = OkHttpAuthenticator(coroutineDispatchers, provider)
            clientBuilder.authenticator(authenticator)
        }
        // Added after the configurators, so the timed logger runs last among application
        // interceptors and sees requests as they left them.
        this.logInterceptor?.let { clientBuilder.addInterceptor(it) }
        // Always replaces any ping interval inherited from sharedClient with one second, for
        // HTTP/2 and WebSocket connections.
        clientBuilder.pingInterval(1, TimeUnit.SECONDS)
        this.timeout?.let { clientBuilder.dns(it) }
        val client = clientBuilder.build()
        return LoggingClient(client, logger)
    }
}
