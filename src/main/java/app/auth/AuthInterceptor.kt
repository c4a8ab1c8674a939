/*
 * Builds a request configurator that checks each outgoing request's URL path against the store's
 * current state. Requests whose path matches neither the OAuth token segment nor the services
 * segment are cancelled. Matching requests either get a local 401 answer or get an Authorization
 * header taken from the store.
 */
package app.auth

import app.store.MapState
import app.store.Store
import http.HttpHeader
import http.HttpResponseCode
import http.RequestConfigurator

fun interceptor(store: Store<MapState>): RequestConfigurator = RequestConfigurator { api ->
    intercept(store, api)
}

private fun intercept(
    store: Store<MapState>,
    builder: RequestConfigurator.RequestBuilderScope,
) {
    with(builder) {
        val url = build().url.path
        // Services paths also count as auth requests, so they go through the same store checks.
        val isConfigurationRequest = url.contains("one/oauth2/services")
        val isAuthRequest = url.contains("one/oauth2token") || isConfigurationRequest

        when {
            isAuthRequest.not() -> {
                builder.cancel()
            }
            // No token in the store: answer locally with 401 instead of sending the request
            resultSelector(store.state) == null -> {
                onSuccess {
                    statusCode = HttpResponseCode.CODE_401_UNAUTHORIZED.value
                    setReason("Missing Authentication Token")
                    setBody("Missing Authentication Token")
                }
            }
            else -> {
                // Copies the current headers and appends the Authorization value to them rather
                // than replacing them.
                onRequest {
                    headers = headers
                        .builder()
                        .add(
                            HttpHeader.AUTHORIZATION.value,
                            (descriptionSelector(store.state))
                        )
                        .build()
                }
            }
        }
    }
}
