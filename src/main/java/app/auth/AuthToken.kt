/*
 * Pairs an access token with its token type; the empty companion allows companion extensions.
 */
package app.auth

data class AuthToken(
        val accessToken: AccessToken,
        val tokenType: TokenType
    ) {
    companion object
}
