/*
 * Single-method hook handed a request scope, through which it edits the request, registers success
 * or failure callbacks, builds the request or cancels it.
 */
package http

fun interface RequestConfigurator {

    fun configure(scope: RequestBuilderScope)

    interface RequestBuilderScope {

        fun onRequest(callback: MutableHttpRequest.() -> Unit)

        fun build(): HttpRequest

        fun onSuccess(callback: MutableHttpResponse.() -> Unit)

        fun onFailure(callback: MutableHttpResponse.() -> Unit)

        fun cancel()

    }

}
