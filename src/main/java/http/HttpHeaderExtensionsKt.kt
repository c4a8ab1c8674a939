/*
 * Reads common headers from case-sensitive Headers, trying the canonical spelling and then its
 * lowercase form, such as "Content-Type" then "content-type".
 */
package http

fun Headers.getAcceptHeader(): String? {
    return get(HttpHeader.ACCEPT.value) ?: get(HttpHeader.ACCEPT.value.lowercase())
}

fun Headers.getContentTypeHeader(): String? {
    return get(HttpHeader.CONTENT_TYPE.value) ?: get(HttpHeader.CONTENT_TYPE.value.lowercase())
}

fun Headers.getETagHeader(): String? {
    return get(HttpHeader.E_TAG.value) ?: get(HttpHeader.E_TAG.value.lowercase())
}
