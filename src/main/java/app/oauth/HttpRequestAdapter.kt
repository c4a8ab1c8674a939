package app.oauth

import http.RequestConfigurator
import ke.b_2
import java.io.IOException
import java.io.InputStream
import java.net.URL

class HttpRequestAdapter(private val requestApi: RequestConfigurator.RequestBuilderScope) : b_2 {

    /**
     * Copied once at construction; c() returns this copy and a() writes it back.
     */
    private var url : String = requestApi.currentRequest.url.toString()
    /**
     * e() edits this copy, so d() keeps reading the request's original headers until a() applies
     * them.
     */
    private val headers = requestApi.currentRequest.headers.toBuilder()

    override fun b(): String? {
        return requestApi.currentRequest.body?.mediaType?.value
    }

    @Throws(IOException::class)
    override fun getMessagePayload(): InputStream? {
        return requestApi.currentRequest.body?.getInputStream()
    }

    override fun c(): String {
        return url
    }

    override fun getMethod(): String {
        return requestApi.currentRequest.method.value
    }

    override fun d(name: String?): String? {
        return name?.let { requestApi.currentRequest.headers.get(it) }
    }

    override fun e(name: String?, value: String?) {
        // Null or empty names are ignored; a null value is stored as an empty string.
        name?.let { if (!it.isNullOrEmpty()) { headers.put(it, value ?: "") } }
    }

    // Applies the collected headers and url to the outgoing request
    override fun a() {
        requestApi.proceedWith {
            headers = this@HttpRequestAdapter.headers.build()
            url = URL(this@HttpRequestAdapter.url)
        }
    }
}
