/*
 * Read-only view of a request: URL, headers, optional body and method.
 */
package http

import java.net.URL

interface HttpRequest {

    val url: URL

    val headers: Headers

    val body: HttpBody?

    val method: HttpMethod

}
