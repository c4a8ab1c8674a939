/*
 * Holds an OkHttpClient and a logger through AbstractTypedValueHolder and adds no members of its
 * own.
 */
package app.network.http

import app.logging2.Logger2
import http.AbstractTypedValueHolder
import okhttp3.OkHttpClient

class LoggingClient(
    private val client: OkHttpClient,
    logger: Logger2
) : AbstractTypedValueHolder<OkHttpClient>(client, logger)
