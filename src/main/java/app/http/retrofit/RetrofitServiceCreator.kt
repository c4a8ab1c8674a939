/*
 * Builds one Retrofit instance on construction and creates service implementations from it on
 * request. The optional client replaces Retrofit's default one, HttpResponseAdapterFactory lets
 * services return Call<HttpResponse<T, E>>, and bodies go through the given kotlinx Json as
 * application/json.
 */
package app.http.retrofit

import app.diagnostics.RetrofitError
import app.util.MxoException
import http.TypedValueSource
import java.net.URL
import okhttp3.MediaType.Companion.toMediaType
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 *  Implementation of [TypedValueSource] that utilizes the Retrofit libraries pattern to generate api service based on the annotations defined in the interface.
 */
internal class RetrofitServiceCreator(
    baseUrl: URL,
    okHttpClient: OkHttpClient?,
    jsonFormat: Json
) : TypedValueSource {
    private val retrofit: Retrofit = Retrofit.Builder().baseUrl(baseUrl).let {
        okHttpClient?.let { client ->
            it.client(client)
        } ?: it
    }.addCallAdapterFactory(HttpResponseAdapterFactory).addConverterFactory(
        jsonFormat.asConverterFactory(
            "application/json".toMediaType()
        )
    ).build()

    override fun <T> createService(service: Class<T>): T {
        val result: T

        try {
            result = retrofit.create(service)
        } catch (e: Throwable) {
            throw MxoException(e, RetrofitError.ERROR_CREATING_SERVICE)
        }

        return result
    }
}
