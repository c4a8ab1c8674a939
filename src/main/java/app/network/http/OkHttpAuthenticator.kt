package app.network.http

import app.dispatchers.DispatcherProvider
import http.TokenProvider
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

internal class OkHttpAuthenticator(
    private val coroutineDispatchers: DispatcherProvider,
    private val provideCredentials: TokenProvider
) : Authenticator {
    // Blocks the calling OkHttp thread until fresh credentials have been fetched.
    override fun authenticate(route: Route?, response: Response): Request? = runBlocking {
        // Null when the rejected request carried no Authorization header; it is handed to
        // getCredential as is.
        val current = response.request.header("Authorization")
        val credentials = withContext(coroutineDispatchers.io) { provideCredentials.getCredential(current) }
        val accessToken = credentials?.token
        // With no token, null is returned and no retry request is made.
        accessToken?.let { response.request.newBuilder().header("Authorization", "bearer $it").build() }
    }
}
