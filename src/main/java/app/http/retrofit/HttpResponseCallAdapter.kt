package app.http.retrofit

import com.zalbetia.mxo.internal.network.http.HttpResponse
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Converter

/**
 * Implementation of a [CallAdapter] designed to use [HttpResponse] as the return type of a Retrofit service to adapt a generic [Call] into a [HttpResponse].
 */
internal class HttpResponseCallAdapter<T, E>(
    private val successType: Type,
    private val errorBodyConverter: Converter<ResponseBody, E>
) : CallAdapter<T, Call<HttpResponse<T, E>>> {

    /**
     * Only wraps the call. No request is made until it is enqueued.
     */
    override fun adapt(call: Call<T>): Call<HttpResponse<T, E>> {
        return HttpResponseCall(
            call,
            errorBodyConverter
        )
    }

    /**
     * Retrofit uses this type to decode successful bodies as T. Error bodies go through
     * errorBodyConverter instead.
     */
    override fun responseType(): Type {
        return successType
    }
}
