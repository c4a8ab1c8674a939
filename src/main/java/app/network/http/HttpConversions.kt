/*
 * Converts headers, media types and protocol versions between OkHttp types and the app's own http
 * types, in both directions.
 */
package app.network.http

import http.Headers
import http.HttpVersion
import http.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol

/**
 * toMap keeps one value per name, so when a header name repeats, its last value wins.
 */
fun okhttp3.Headers.toHeaderMap(): Headers = Headers(toMap())

fun okhttp3.MediaType.toContentType(): MediaType =
    MediaType.parse(this.toString()) ?: MediaType.PLAIN_TEXT_UTF8

fun MediaType.toMediaType(): okhttp3.MediaType {
    return value.toMediaType()
}

fun HttpVersion.toOkHttpProtocol(): Protocol {
    return when (this) {
        HttpVersion.HTTP_1_0 -> Protocol.HTTP_1_0
        HttpVersion.HTTP_1_1 -> Protocol.HTTP_1_1
    }
}

/**
 * Only HTTP_1_0 maps to 1.0; null and every other protocol, such as HTTP_2, become HTTP_1_1.
 */
fun Protocol?.toHttpVersion(): HttpVersion {
    return when (this) {
        Protocol.HTTP_1_0 -> HttpVersion.HTTP_1_0
        else -> HttpVersion.HTTP_1_1
    }
}
