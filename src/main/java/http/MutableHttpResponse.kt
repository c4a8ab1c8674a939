/*
 * Response view in which callbacks can change the status code, reason and body text.
 */
package http

interface MutableHttpResponse {
    var statusCode: Int

    fun setReason(reason: String)

    fun setBody(body: String)
}
