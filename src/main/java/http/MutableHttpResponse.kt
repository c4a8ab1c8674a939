package http

interface MutableHttpResponse {
    fun getStatusCode(): Int

    /**
     * Takes a raw int, so codes missing from HttpResponseCode can still be set.
     */
    fun setStatusCode(statusCode: Int)

    fun setReason(reason: String)

    fun setBody(body: String)
}
