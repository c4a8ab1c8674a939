/*
 * Wraps an OkHttp HttpUrl as a Url; a null value prints as "null".
 */
package app.network.http

import http.Url
import okhttp3.HttpUrl

data class ValueHolder(val value: HttpUrl?) : Url {
    override fun toString(): String = value.toString()
}
