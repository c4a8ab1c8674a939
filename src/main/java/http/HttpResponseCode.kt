/*
 * Status codes the client tells apart, each holding its numeric value, plus a fallback for all
 * others; the enum is serializable under a custom serial name.
 */
package http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("n7.p")
enum class HttpResponseCode(val value: Int) {

    CODE_200_OK(200),
    CODE_201_CREATED(201),
    CODE_202_ACCEPTED(202),
    CODE_204_NO_CONTENT(204),
    CODE_300_MULTIPLE_CHOICES(300),
    CODE_302_MOVED_TEMPORARILY(302),
    CODE_304_NOT_MODIFIED(304),
    CODE_400_BAD_REQUEST(400),
    CODE_401_UNAUTHORIZED(401),
    CODE_403_FORBIDDEN(403),
    CODE_404_NOT_FOUND(404),
    CODE_405_SESSION_EXPIRED(405),
    CODE_408_REQUEST_TIMEOUT(408),
    CODE_409_CONFLICT(409),
    CODE_500_INTERNAL_SERVER_ERROR(500),
    CODE_502_BAD_GATEWAY(502),
    CODE_503_SERVICE_UNAVAILABLE(503),
    CODE_504_GATEWAY_TIMEOUT(504),
    CODE_599_PROXY_TIMEOUT(599),

    /**
     * Int.MIN_VALUE can't be a real status code, so it marks any number forValue doesn't
     * recognize.
     */
    CODE_UNKNOWN(Int.MIN_VALUE);

    /**
     * Prints the number instead of the constant name, for example "HttpResponseCode: 404".
     */
    override fun toString(): String {
        return "HttpResponseCode: $value"
    }

    companion object {
        @JvmField
        val CODE_RANGE_INFORMATION = 100..199
        @JvmField
        val CODE_RANGE_SUCCESS = 200..299
        @JvmField
        val CODE_RANGE_REDIRECTION = 300..399
        @JvmField
        val CODE_RANGE_CLIENT_ERROR = 400..499
        @JvmField
        val CODE_RANGE_SERVER_ERROR = 500..599

        /**
         * Linear scan by number: forValue(404) gives CODE_404_NOT_FOUND, while forValue(418)
         * matches nothing and gives CODE_UNKNOWN.
         */
        fun forValue(value: Int): HttpResponseCode {
            return values().firstOrNull { it.value == value } ?: CODE_UNKNOWN
        }
    }
}
