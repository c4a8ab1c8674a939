/*
 * Turns one interceptor chain step into a RequestBuilderScope. Callers register blocks and may
 * call cancel; proceed then takes one path, chosen by which blocks are set and checked in the
 * order of the when cases.
 */
package app.network.http

import http.HttpRequest
import http.MutableHttpRequest
import http.MutableHttpResponse
import http.RequestConfigurator.RequestBuilderScope
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class RequestBuilder(
    private val chain: Interceptor.Chain,
) : RequestBuilderScope {

    private val requestData = OkHttpRequest(chain.request())
    private val builder = requestData as HttpRequest
    private var cancelled = false

    private var requestBlock: ((MutableHttpResponse) -> Unit)? = null
    private var responseBlock: ((MutableHttpResponse) -> Unit)? = null
    private var networkBlock: ((MutableHttpRequest) -> Unit)? = null

    override fun onRequest(block: (MutableHttpRequest) -> Unit) {
        networkBlock = block
    }

    override fun onSuccess(block: (MutableHttpResponse) -> Unit) {
        requestBlock = block
    }

    override fun onFailure(block: (MutableHttpResponse) -> Unit) {
        responseBlock = block
    }

    override fun build(): HttpRequest {
        return builder
    }

    override fun cancel() {
        cancelled = true
    }

    @Throws(IOException::class)
    fun proceed(): Response {
        // The onSuccess block is read into onSuccessBlock, the onFailure block into
        // onRequestBlock, and the onRequest block into onFailureBlock.
        val onSuccessBlock = requestBlock
        val onRequestBlock = responseBlock
        val onFailureBlock = networkBlock
        val cancel = cancelled
        return when {
            // When an onSuccess block is set, the response is built from the wrapped request
            // without calling chain.proceed.
            onSuccessBlock != null -> OkHttpResponse(requestData.okHttpRequest, null).let {
                onSuccessBlock(it)
                it.build()
            }

            // This case is taken only after cancel(): the network response goes to the onFailure
            // block before it is built.
            cancel && onRequestBlock != null -> OkHttpResponse(requestData.okHttpRequest, chain.proceed(requestData.okHttpRequest)).let {
                onRequestBlock(it)
                it.build()
            }

            // The onRequest block edits a copy of the chain's request, which is then sent; the
            // onFailure block then edits the response.
            onFailureBlock != null && onRequestBlock != null -> MutableRequest(chain.request()).let { mutableRequest ->
                onFailureBlock(mutableRequest)
                mutableRequest.build()
            }.let { okHttpRequest ->
                OkHttpResponse(okHttpRequest, chain.proceed(okHttpRequest)).let {
                    onRequestBlock(it)
                    it.build()
                }
            }

            // Only the onRequest block is set, so only the outgoing request is changed.
            onFailureBlock != null -> MutableRequest(chain.request()).apply(onFailureBlock).build().let {
                chain.proceed(it)
            }

            else -> chain.proceed(chain.request())
        }
    }
}
