/*
 * Logs in by exchanging a client id and secret for an access token, using an HTTP Basic header and
 * the client-credentials grant. login passes the username and password values to
 * performAuthorization as the id and secret, and turns thrown exceptions into failures.
 * performAuthorization builds the header with basicAuthHeader, calls the API and maps each kind of
 * HttpResponse to a Result. A success needs both an access token and a token type in the body.
 * Non-network error responses are logged and mapped through NetworkErrorMapper, with a generic
 * login failure as the fallback.
 */
package app.auth

import app.designtime.interaction.NetworkErrorMapper
import app.diagnostics.ActionErrorCode
import app.diagnostics.ErrorCode3
import app.encoding.Base64Codec
import app.logging2.Logger2
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import com.zalbetia.mxo.internal.designtime.objects.AccessTokenObject
import com.zalbetia.mxo.internal.designtime.objects.GrantType
import com.zalbetia.mxo.internal.designtime.objects.TokenTypeObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import java.nio.charset.Charset
import kotlin.coroutines.cancellation.CancellationException

/**
 * Implements logins with client credentials through [AuthApi].
 *
 * @property api The [AuthApi] used to request access tokens.
 */
class AuthorizationRetrofit internal constructor(
    private val api: AuthApi,
    private val base64: Base64Codec,
    private val logger: Logger2
) : LoginService {

    override suspend fun login(
        username: Username,
        password: Password
    ): Result<AuthToken, MxoException> {
        // Any exception but cancellation from building the header or making the call is logged and
        // returned as a Failure, so callers always get a Result rather than a throw.
        return try {
            performAuthorization(username.value, password.value)
        } catch (exception: CancellationException) {
            // Cancellation is rethrown so the coroutine ends as cancelled instead of being
            // reported as a login failure.
            throw exception
        } catch (exception: Exception) {
            logger.logError(exception)
            Result.Failure(exception.wrapException())
        }
    }

    private suspend fun performAuthorization(
        clientId: String,
        clientSecret: String
    ): Result<AuthToken, MxoException> {
        // 1. Build authentication header
        val authorizationHeader = basicAuthHeader(clientId, clientSecret)

        // 2. Perform API call
        val response = api.requestAccessToken(
            basicAuthorizationHeader = authorizationHeader,
            grantType = GrantType.CLIENT_CREDENTIALS.value
        )

        // 3. Analyze response -- whether it succeeded or failed
        return when (response) {
            is HttpResponse.Success -> {
                // A token counts as a success only when both fields are present. The two failure
                // branches below share one error code and differ only in their description.
                if (response.body.accessToken != null && response.body.tokenType != null) {
                    Result.Success(
                        AuthToken(
                            createAccessToken(response.body.accessToken!!),
                            response.body.tokenType!!.wrapValue()
                        )
                    )
                } else if (response.body.accessToken != null) {
                    // Reached when the access token is present but the token type is null.
                    Result.Failure(
                        MxoException(
                            null,
                            errorCode = ActionErrorCode.PERFORM_LOGIN_FAILURE_MISSING_TOKEN_ERROR,
                            description = "Missing Authentication Token"
                        )
                    )
                } else {
                    // Reached whenever the access token is null, whatever the token type is.
                    Result.Failure(
                        MxoException(
                            null,
                            errorCode = ActionErrorCode.PERFORM_LOGIN_FAILURE_MISSING_TOKEN_ERROR,
                            description = "Missing Access Token"
                        )
                    )
                }
            }

            is HttpResponse.ApiError -> {
                // The response code is logged before mapping, so the failure is recorded even when
                // the mapper supplies its own Result.
                logger.log(ActionErrorCode.PERFORM_LOGIN_FAILURE, null, response.code.value)
                // A non-null Result from the mapper is returned as is. Only when it returns null
                // does the code fall back to a generic login failure, with the code's value as the
                // description.
                NetworkErrorMapper.mapErrorCode(response.code)
                    ?: Result.Failure(
                        MxoException(
                            null,
                            errorCode = ActionErrorCode.PERFORM_LOGIN_FAILURE,
                            description = response.code.value
                        )
                    )
            }
            is HttpResponse.ApiErrorNoBody -> {
                logger.log(ActionErrorCode.PERFORM_LOGIN_FAILURE, null, response.code.value)
                NetworkErrorMapper.mapErrorCode(response.code)
                    ?: Result.Failure(
                        MxoException(
                            null,
                            errorCode = ActionErrorCode.PERFORM_LOGIN_FAILURE,
                            description = response.code.value
                        )
                    )
            }
            is HttpResponse.SuccessNoBody -> {
                // A success without a body has no token to read, so it is logged and mapped
                // exactly like the error responses.
                logger.log(ActionErrorCode.PERFORM_LOGIN_FAILURE, null, response.code.value)
                NetworkErrorMapper.mapErrorCode(response.code)
                    ?: Result.Failure(
                        MxoException(
                            null,
                            errorCode = ActionErrorCode.PERFORM_LOGIN_FAILURE,
                            description = response.code.value
                        )
                    )
            }
            is HttpResponse.UnknownError -> {
                logger.log(ActionErrorCode.PERFORM_LOGIN_FAILURE, null, response.code.value)
                NetworkErrorMapper.mapErrorCode(response.code)
                    ?: Result.Failure(
                        MxoException(
                            null,
                            errorCode = ActionErrorCode.PERFORM_LOGIN_FAILURE,
                            description = response.code.value
                        )
                    )
            }
            is HttpResponse.NetworkError -> Result.Failure(
                MxoException(
                    null,
                    errorCode = ErrorCode3.NETWORK_ERROR,
                    description = "A failure was returned by the API"
                )
            )
            else -> Result.Failure(
                MxoException(
                    null,
                    errorCode = ActionErrorCode.PERFORM_LOGIN_FAILURE,
                    description = "Unexpected API return value"
                )
            )
        }
    }

    /**
     * Produces the HTTP Basic Authorization value from the id and secret.
     */
    private fun basicAuthHeader(clientId: String, clientSecret: String): String {
        // Joins the id and secret with a colon. For example, id "app" and secret "pw" give
        // "app:pw" before encoding.
        val userCredentials = String.format("%s:%s", clientId, clientSecret)
        // The charset is fixed to UTF-8, so non-ASCII characters encode the same way whatever the
        // platform default charset is.
        val bytes = userCredentials.toByteArray(Charset.forName("UTF-8"))
        // The "Basic " prefix followed by the Base64 text forms the value of the Basic scheme.
        return "Basic ${base64.encode(bytes)}"
    }
}

/**
 * Unwraps the design-time token object into the auth module's AccessToken value type.
 */
internal fun createAccessToken(token: AccessTokenObject): AccessToken = AccessToken(token.value)

/**
 * Rewraps the token type's value as a TokenType.
 */
internal fun TokenTypeObject.wrapValue(): TokenType = TokenType(value)
