/*
 * Converts a URL into either a slash-led interaction path built from its host and path, or a map
 * of decoded query parameters. Both return null for a null URL, and both log a debug entry and
 * return null when conversion throws.
 */
package app.util

import app.diagnostics.UrlConversionLog
import app.logging2.Logger2
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import http.QueryParameters
import java.net.URL
import java.net.URLDecoder

// Helper function to convert a URL to an interaction string
fun URL?.toInteractionString(): String? = try {
    this?.run {
        // Cases are tried in order; host "example.com" with path "/a/b/" takes the "/$host$path"
        // branch, giving "/example.com/a/b" after trailing slashes are trimmed.
        when {
            host.isNullOrEmpty() && path.isNullOrEmpty() -> null
            host.isNullOrEmpty() && path.startsWith("/") -> path
            host.isNullOrEmpty() && !path.startsWith("/") -> "/$path"
            host.startsWith("/") && path.startsWith("/") -> "$host$path"
            !host.startsWith("/") && path.startsWith("/") -> "/$host$path"
            host.startsWith("/") && path.isNullOrEmpty() -> host
            !host.startsWith("/") && path.isNullOrEmpty() -> "/$host"
            else -> "/$host/$path"
        }
    }?.trimEnd('/')
} catch (e: Exception) {
    val logger = ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
    logger.d(UrlConversionLog.ERROR_CONVERTING_URL_TO_INTERACTION_STRING, e)
    null
}

// Helper function to convert a URL to properties
fun URL?.toPropertyMap(): QueryParameters? = try {
    // Pairs without "=" are dropped and each pair splits at its first "="; for "a=1&b&c=x%20y&a=2"
    // the result is a=2, c="x y", since a later duplicate key wins.
    this?.query
        ?.split("&")
        ?.filter { it.indexOf("=") >= 0 }
        ?.associate { query ->
            val index = query.indexOf("=")
            val key = query.substring(0, index)
            val value = if (query.length > index + 1) {
                query.substring(index + 1)
            } else {
                ""
            }
            // URLDecoder.decode using UTF-8
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        ?.let { QueryParameters(it) }
} catch (e: Exception) {
    val logger = ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
    logger.d(UrlConversionLog.ERROR_CONVERTING_URL_TO_PROPERTIES, e)
    null
}
