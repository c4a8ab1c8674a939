package app.auth

import app.store.MapState
import app.store.Store
import http.HttpResponseCode
import http.RequestConfigurator

/**
 * Creates a request configurator that turns a 302 redirect of an oauth2 request into a 401
 * and clears the stored access token.
 */
fun createInterceptor(store: Store<MapState>): RequestConfigurator {
    // Only a 302 on a path containing "one/oauth2" is rewritten to 401 and drops the stored token;
    // other responses keep their status.
    return RequestConfigurator { api ->
        api.cancel()

        api.onFailure {
            if (statusCode == HttpResponseCode.CODE_302_MOVED_TEMPORARILY.value) {
                // a redirect from the oauth2 endpoint removes the access token
                val path = api.build().url.path
                if (path.contains("one/oauth2")) {
                    // The token is cleared in the store before the status is changed to 401.
                    store.dispatch(AuthAction.UpdateAuthenticationAccessToken(null))
                    statusCode = HttpResponseCode.CODE_401_UNAUTHORIZED.value
                }
            }
        }
    }
}
