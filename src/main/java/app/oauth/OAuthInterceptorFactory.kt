/*
 * Builds request configurators that OAuth-sign each request through Signpost, creating a new
 * consumer for every request.
 */
package app.oauth

import http.RequestConfigurator

object OAuthInterceptorFactory {

    fun createInterceptor(consumerKey : String, consumerSecret : String) : RequestConfigurator {
        return RequestConfigurator { signRequest(consumerKey, consumerSecret, it) }
    }

    private fun signRequest(consumerKey : String, consumerSecret : String, api: RequestConfigurator.RequestBuilderScope) {
        // unwrap writes the signed headers and URL back into the request scope.
        SignPostOAuthConsumer(consumerKey, consumerSecret).sign(api).unwrap()
    }
}
