package app.http.retrofit

import app.logging2.Logger2
import app.util.MxoException
import http.TypedValueHolder
import http.TypedValueSource
import java.net.URL
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

/**
 * Builds the Retrofit services of the SDK; the service factories call it by this name.
 */
object ServiceCreatorFactory {
    fun createServiceCreator(baseUrl: URL, httpClient: TypedValueHolder, jsonFormat: Json, logger: Logger2): TypedValueSource? =
        app.http.retrofit.createServiceCreator(baseUrl, httpClient, jsonFormat, logger)
}

/**
 * Creates a Retrofit backed [TypedValueSource] using the [OkHttpClient] supplied by [httpClient].
 * Logs the failure and returns null when the instance cannot be created.
 */
fun createServiceCreator(
    baseUrl: URL, httpClient: TypedValueHolder, jsonFormat: Json, logger: Logger2
): TypedValueSource? {
    val result: TypedValueSource?

    try {
        // Build failures never escape. An invalid base URL, or one whose path does not end in "/",
        // is logged and null is returned.
        result = RetrofitServiceCreator(
            baseUrl = baseUrl,
            okHttpClient = httpClient.get(OkHttpClient::class.java),
            jsonFormat = jsonFormat
        )
    } catch (g: MxoException) {
        logger.log(g.systemCode, g.cause, g.messageParams)

        return null
    } catch (e: Exception) {
        logger.error(e)

        return null
    }

    return result
}
