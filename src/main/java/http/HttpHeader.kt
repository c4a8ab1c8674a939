/*
 * Header names used by this package, spelled as sent on the wire.
 */
package http

enum class HttpHeader(val value: String) {
    CONTENT_TYPE("Content-Type"),
    ACCEPT("Accept"),
    E_TAG("etag"),
    AUTHORIZATION("Authorization")
}
