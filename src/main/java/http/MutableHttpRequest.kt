/*
 * Request view whose URL and headers can be reassigned, as onRequest callbacks receive it.
 */
package http

import java.net.URL

interface MutableHttpRequest {
    var url: URL
    var headers: Headers
}
