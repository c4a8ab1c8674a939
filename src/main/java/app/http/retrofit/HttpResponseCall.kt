/*
 * Wraps a Retrofit call so every outcome, including transport failures, arrives as a successful
 * Retrofit Response whose body is an HttpResponse value. Both enqueue and execute run the delegate
 * through mapping, which turns an IOException into NetworkError, other throwables into
 * UnknownError, 2xx replies into Success or SuccessNoBody and other replies into ApiError or
 * ApiErrorNoBody. Request, cancel, timeout and state queries go straight to the delegate, and
 * clone builds a new wrapper around a clone of it with the same converter.
 */
package app.http.retrofit

import com.zalbetia.mxo.internal.network.http.HttpResponse
import http.Headers
import http.HttpResponseCode
import java.io.IOException
import okhttp3.Request
import okhttp3.ResponseBody
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response

/**
 * Retrofit implementation of [Call] that provides for [CallAdapter] management of [HttpResponse] instances.
 */
internal class HttpResponseCall<T, E>(
    private val delegate: Call<T>,
    private val errorConverter: Converter<ResponseBody, E>
) : Call<HttpResponse<T, E>> {

    /**
     * Folds multi-valued headers into one string per name, joining values with a semicolon in
     * their original order; for example two values a and b under one name become a;b.
     */
    private fun okhttp3.Headers.toHeaders(): Headers {
        val result = mutableMapOf<String, String>()

        toMultimap().forEach { item ->
            val buf = StringBuilder()
            item.value.forEachIndexed { index: Int, v: String ->
                buf.append(v)
                if (index != item.value.lastIndex) {
                    buf.append(";")
                }
            }
            result[item.key] = buf.toString()
        }

        return Headers(result)
    }

    /**
     * The given callback only ever receives onResponse, because mapping reports failures that way
     * too.
     */
    override fun enqueue(callback: Callback<HttpResponse<T, E>>) = delegate.enqueue(mapping(callback))

    /**
     * Runs the call on this thread and maps its outcome the same way as [enqueue].
     */
    override fun execute(): Response<HttpResponse<T, E>> {
        // Filled synchronously by the callback below; it is set before the return on every path,
        // since mapping answers both success and failure through onResponse.
        var result: Response<HttpResponse<T, E>>? = null
        val mapped = mapping(object : Callback<HttpResponse<T, E>> {
            override fun onResponse(call: Call<HttpResponse<T, E>>, response: Response<HttpResponse<T, E>>) {
                result = response
            }

            // mapping never calls this, since it reports failures through onResponse.
            override fun onFailure(call: Call<HttpResponse<T, E>>, t: Throwable) = throw t
        })
        val response = try {
            delegate.execute()
        } catch (t: Throwable) {
            // A throw from delegate.execute() becomes NetworkError or UnknownError here instead of
            // reaching the caller.
            mapped.onFailure(delegate, t)
            null
        }
        response?.let { mapped.onResponse(delegate, it) }
        return result!!
    }

    private fun mapping(callback: Callback<HttpResponse<T, E>>): Callback<T> =
        (object : Callback<T> {
            override fun onFailure(
                call: Call<T>,
                t: Throwable
            ) {
                val response = when (t) {
                    is IOException -> {
                        HttpResponse.NetworkError(t)
                    }
                    else -> {
                        HttpResponse.UnknownError(t)
                    }
                }

                // Failures are wrapped in a successful Retrofit Response, so consumers branch on
                // the HttpResponse type rather than on onFailure.
                callback.onResponse(
                    this@HttpResponseCall,
                    Response.success<HttpResponse<T, E>>(response)
                )
            }

            override fun onResponse(
                call: Call<T>,
                response: Response<T>
            ) {
                try {
                    val body = response.body()
                    val code = HttpResponseCode.forValue(response.code())
                    val errorBody = response.errorBody()
                    val headers = response.headers().toHeaders()

                    val httpResponse = when {
                        // isSuccessful means a code from 200 to 299; a null body there, as with
                        // 204, gives SuccessNoBody.
                        response.isSuccessful -> {
                            if (body != null) {
                                HttpResponse.Success(body, code, headers)
                            } else {
                                HttpResponse.SuccessNoBody(code, headers)
                            }
                        }
                        else -> {
                            val errorResponse: E? = errorBody?.let {
                                // A body of length zero skips the converter; an unknown length of
                                // -1 is still passed to it.
                                if (errorBody.contentLength() == 0L) {
                                    null
                                } else {
                                    try {
                                        errorConverter.convert(errorBody)
                                    } catch (e: Exception) {
                                        // A body the converter cannot parse is treated like an
                                        // absent one, giving ApiErrorNoBody.
                                        null
                                    }
                                }
                            }

                            when (errorResponse) {
                                null -> {
                                    HttpResponse.ApiErrorNoBody(code, headers)
                                }
                                else -> HttpResponse.ApiError(errorResponse, code, headers)
                            }
                        }
                    }

                    callback.onResponse(
                        this@HttpResponseCall,
                        Response.success(httpResponse)
                    )
                } catch (e: Exception) {
                    // final barrier against failure - something has gone horribly wrong
                    callback.onResponse(
                        this@HttpResponseCall,
                        Response.success(HttpResponse.UnknownError(e))
                    )
                }
            }
        })

    override fun request(): Request {
        return delegate.request()
    }

    override fun cancel() {
        delegate.cancel()
    }

    override fun isExecuted(): Boolean {
        return delegate.isExecuted
    }

    override fun isCanceled(): Boolean = delegate.isCanceled

    override fun timeout(): Timeout = delegate.timeout()

    override fun clone(): Call<HttpResponse<T, E>> {
        // The clone wraps a fresh delegate, so it can run even after this call has been executed.
        return HttpResponseCall(delegate.clone(), errorConverter)
    }
}
