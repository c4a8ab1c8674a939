/*
 * Applies the block to a new UrlBuilder and builds it, so any missing part yields null.
 */
package app.preview

import http.Url

fun buildUrl(block: UrlBuilder.() -> Unit): Url? = UrlBuilder().apply(block).build()
