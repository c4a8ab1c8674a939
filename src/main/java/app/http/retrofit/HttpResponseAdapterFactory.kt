package app.http.retrofit

import com.zalbetia.mxo.internal.network.http.HttpResponse
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * A Factory for creating a [CallAdapter] for service methods that return `Call<HttpResponse<T, E>>`.
 */
internal object HttpResponseAdapterFactory : CallAdapter.Factory() {

    /**
     * Returns an adapter for `Call<HttpResponse<T, E>>` return types, or null for any other return type.
     */
    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // Returning null lets Retrofit try the next adapter factory, so other return types are
        // unaffected.
        if (getRawType(returnType) != Call::class.java) {
            return null
        }

        // A raw Call fails here, when the service is created, rather than at request time.
        require(returnType is ParameterizedType) { "Call return type must be parameterized as Call<Type> or Call<T : Type>" }

        // The upper bound resolves wildcard forms such as Call<out HttpResponse<…>>.
        val type: Type = getParameterUpperBound(0, returnType)

        if (getRawType(type) != HttpResponse::class.java) {
            return null
        }

        require(type is ParameterizedType) { "HttpResponse type must be parameterized as HttpResponse<Type, Error>" }

        val first = getParameterUpperBound(0, type)
        val second = getParameterUpperBound(1, type)

        // A null skipPast searches every converter factory for E. For example, HttpResponse<User,
        // ErrorBody> decodes successes as User and errors as ErrorBody.
        val errorBodyConverter = retrofit.nextResponseBodyConverter<Any>(
            null,
            second,
            annotations
        )

        return HttpResponseCallAdapter<Any, Any>(
            first,
            errorBodyConverter
        )
    }
}
