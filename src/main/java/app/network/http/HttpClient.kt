/*
 * newClient is the entry point: it makes a ClientBuilder, lets the block configure it through
 * HttpClientBuilder, then builds. sharedClient is the base every builder copies.
 */
package app.network.http

import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.network.http.HttpClient
import http.HttpClientBuilder
import http.TypedValueHolder
import okhttp3.OkHttpClient

/**
 * The client that [newClient] builds: it hands out its OkHttpClient through [TypedValueHolder.get].
 */
typealias HttpClient = TypedValueHolder

internal val sharedClient = OkHttpClient()

fun newClient(
    logger: Logger2,
    coroutineDispatchers: DispatcherProvider,
    block: HttpClientBuilder.() -> Unit
): HttpClient {
    val builder = ClientBuilder(logger, coroutineDispatchers)
    block.invoke(builder)
    return builder.build()
}
