/*
 * Creates a Url by parsing the string with toHttpUrl, which throws on malformed input, and
 * wrapping the result in ValueHolder.
 */
package app.network.http

import http.RequestFactory
import http.Url
import okhttp3.HttpUrl.Companion.toHttpUrl

object UrlRequestFactory : RequestFactory {

    override fun create(string: String): Url {
        return ValueHolder(string.toHttpUrl())
    }
}
