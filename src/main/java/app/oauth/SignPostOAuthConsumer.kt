/*
 * Signpost OAuth consumer that signs only RequestConfigurator request scopes by wrapping them in
 * HttpRequestAdapter, and throws SdkException for any other request type.
 */
package app.oauth

import app.diagnostics.NetworkLogEvent.ERROR_SIGNPOST_CONSUMER
import app.util.SdkException
import http.RequestConfigurator
import oauth.signpost.AbstractOAuthConsumer
import oauth.signpost.http.HttpRequest

class SignPostOAuthConsumer(consumerKey : String, consumerSecret : String) : AbstractOAuthConsumer(consumerKey, consumerSecret) {

    /**
     * Signpost calls this from sign(), and a null or foreign object falls into the else branch and
     * fails with ERROR_SIGNPOST_CONSUMER.
     */
    override fun wrap(request: Any?): HttpRequest {
        return when (request) {

            is RequestConfigurator.RequestBuilderScope -> return HttpRequestAdapter(request)

            else -> throw SdkException(
                IllegalArgumentException("Sign Post OAuth consumer Wrap Needs HttpInterceptor.Api!"),
                ERROR_SIGNPOST_CONSUMER
            )
        }
    }
}
