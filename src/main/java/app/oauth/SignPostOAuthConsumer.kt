package app.oauth

import app.errors.ErrorCode.ERROR_SIGNPOST_CONSUMER
import app.util.SdkException
import http.RequestConfigurator
import ie.a_2
import ke.b_2

class SignPostOAuthConsumer(consumerKey : String, consumerSecret : String) : a_2(consumerKey, consumerSecret) {

    /**
     * Only a RequestBuilderScope is accepted; anything else, null included, throws SdkException
     * with ERROR_SIGNPOST_CONSUMER.
     */
    override fun k(request: Any?): b_2 {
        return when (request) {

            is RequestConfigurator.RequestBuilderScope -> return HttpRequestAdapter(request)

            else -> throw SdkException(
                IllegalArgumentException("Sign Post OAuth consumer Wrap Needs HttpInterceptor.Api!"),
                ERROR_SIGNPOST_CONSUMER
            )
        }
    }
}
