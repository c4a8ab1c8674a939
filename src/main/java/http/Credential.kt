/*
 * Sealed credential type; the Token variant carries a nullable token string.
 */
package http

sealed class Credential {

    abstract val token: String?

    data class Token(override val token: String?) : Credential()
}
