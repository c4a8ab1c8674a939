package app.interaction

/**
 * A response code that an asset response carries and a [ResponseCodeRequest] sends back.
 */
data class ResponseCode(val code: String) {
    override fun toString(): String = "MXOResponseCode(code=$code)"
}
