package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/** The network codes under the name some callers use. */
typealias ErrorCode3 = NetworkErrorCode

/**
 * Network codes (NETWORKING 4xxx). The HTTP status codes map to 4 followed by the status; their
 * message takes the failure description.
 */
enum class NetworkErrorCode(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    NETWORK_ERROR(
        "A network error occurred: %s",
        4000,
        LogLevel.ERROR,
        Component.NETWORKING
    ),
    NO_INTERNET(
        "No internet connection is available.",
        4001,
        LogLevel.WARN,
        Component.NETWORKING
    ),
    ERROR_UPDATING_NETWORK_STATE(
        "There was an error updating the network state.",
        4002,
        LogLevel.ERROR,
        Component.NETWORKING
    ),
    NETWORK_400(
        "HTTP 400 Bad Request: %s",
        4400,
        LogLevel.ERROR,
        Component.NETWORKING
    ),
    NETWORK_401(
        "HTTP 401 Unauthorized: %s",
        4401,
        LogLevel.ERROR,
        Component.NETWORKING
    ),
    NETWORK_403(
        "HTTP 403 Forbidden: %s",
        4403,
        LogLevel.ERROR,
        Component.NETWORKING
    ),
    NETWORK_404(
        "HTTP 404 Not Found: %s",
        4404,
        LogLevel.ERROR,
        Component.NETWORKING
    ),
    NETWORK_405(
        "HTTP 405 Method Not Allowed: %s",
        4405,
        LogLevel.ERROR,
        Component.NETWORKING
    ),
    NETWORK_408(
        "HTTP 408 Request Timeout: %s",
        4408,
        LogLevel.ERROR,
        Component.NETWORKING
    ),
    NETWORK_409(
        "HTTP 409 Conflict: %s",
        4409,
        LogLevel.ERROR,
        Component.NETWORKING
    ),
    NETWORK_500(
        "HTTP 500 Internal Server Error: %s",
        4500,
        LogLevel.ERROR,
        Component.NETWORKING
    ),
    NETWORK_503(
        "HTTP 503 Service Unavailable: %s",
        4503,
        LogLevel.ERROR,
        Component.NETWORKING
    );

    override val tag: String get() = name

    override fun toString(): String = """
        ${this::class.java.simpleName}: {
            code: $number,
            i18nKey: $name
        }
    """.trimIndent()
}
