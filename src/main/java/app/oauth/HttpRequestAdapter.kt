package app.oauth

import http.RequestConfigurator
import oauth.signpost.http.HttpRequest
import java.io.IOException
import java.io.InputStream
import java.net.URL

class HttpRequestAdapter(private val requestApi: RequestConfigurator.RequestBuilderScope) : HttpRequest {

    /**
     * Copied once at construction; getRequestUrl() returns this copy and unwrap() writes it back.
     */
    private var url : String = requestApi.build().url.toString()
    /**
     * setHeader() edits this copy, so getHeader() keeps reading the request's original headers until unwrap() applies
     * them.
     */
    private val headers = requestApi.build().headers.builder()

    override fun getContentType(): String? {
        return requestApi.build().body?.contentType?.value
    }

    @Throws(IOException::class)
    override fun getMessagePayload(): InputStream? {
        return requestApi.build().body?.getByteStream()
    }

    override fun getRequestUrl(): String {
        return url
    }

    override fun setRequestUrl(url: String) {
        this.url = url
    }

    override fun getMethod(): String {
        return requestApi.build().method.getName()
    }

    override fun getHeader(name: String?): String? {
        return name?.let { requestApi.build().headers.get(it) }
    }

    override fun getAllHeaders(): Map<String, String> {
        return requestApi.build().headers
    }

    override fun setHeader(name: String?, value: String?) {
        // Null or empty names are ignored; a null value is stored as an empty string.
        name?.let { if (!it.isNullOrEmpty()) { headers.add(it, value ?: "") } }
    }

    // Applies the collected headers and url to the outgoing request
    override fun unwrap(): Any {
        requestApi.onRequest {
            headers = this@HttpRequestAdapter.headers.build()
            url = URL(this@HttpRequestAdapter.url)
        }
        return requestApi
    }
}
