package app.auth

/**
 * Data structure encapsulating the token.
 */
@JvmInline
internal value class TokenType(val value: String)
