/*
 * A URL criterion held as either an exact URI or a regex.
 */
package com.zalbetia.mxo.internal.identity.transfer

import java.net.URI

sealed class UrlMatch {

    data class ExactMatch(val uri: URI): UrlMatch()

    data class RegexMatch(val regex: Regex): UrlMatch()
}
