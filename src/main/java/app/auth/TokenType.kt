package app.auth

/**
 * Data structure encapsulating the token.
 */
@JvmInline
value class TokenType(val value: String)
