package http

import app.logging2.Logger2
import java.util.concurrent.TimeUnit

/**
 * Fluent setup for an HTTP client. Every call returns a builder, so calls can be chained.
 */
interface HttpClientBuilder {
    fun withConfigurator(configurator: RequestConfigurator): HttpClientBuilder
    fun withConfigurationHandler(configurator: RequestConfigurator): HttpClientBuilder
    /**
     * Each timeout takes an amount plus a unit, for example 30 and SECONDS.
     */
    fun withConnectTimeout(timeout: Long, unit: TimeUnit): HttpClientBuilder
    fun withReadTimeout(timeout: Long, unit: TimeUnit): HttpClientBuilder
    fun withWriteTimeout(timeout: Long, unit: TimeUnit): HttpClientBuilder
    fun withCallTimeout(timeout: Long, unit: TimeUnit): HttpClientBuilder
    fun withTokenProvider(provider: TokenProvider): HttpClientBuilder

    fun withIdleTimeout(timeout: Long, unit: TimeUnit): HttpClientBuilder

    fun withLogger(logger: Logger2): HttpClientBuilder

}
