/*
 * Wraps a raw access token string in its own inline type.
 */
package app.auth

@JvmInline
value class AccessToken(val value: String)
