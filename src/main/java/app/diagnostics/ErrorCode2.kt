package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * Interaction configuration and outbound link codes (ADMIN_UI and INTERACTION 13xx).
 */
enum class ErrorCode2(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    ERROR_FETCHING_INTERACTION_CONFIGURATION(
        "An error occurred fetching interaction configuration.",
        1300,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    ERROR_UPSERTING_INTERACTION_CONFIGURATION(
        "An error occurred upserting interaction configuration.",
        1301,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    ERROR_INTERACTION_REQUEST_IS_NULL(
        "The interaction request was null.",
        1302,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    ERROR_INVALID_CODE_REQUEST(
        "The interaction request has an invalid response code.",
        1303,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    ERROR_RESPONSE_CODE_PATH_IS_NULL(
        "The response code path was null or blank.",
        1304,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    ERROR_WONT_SEND_REQUEST_IN_ADMIN_MODE(
        "Requests are not sent while the SDK is in admin mode.",
        1305,
        LogLevel.WARN,
        Component.INTERACTION
    ),
    SEND_OUTBOUND_INVALID_URL(
        "The outbound link URL was null or empty.",
        1306,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    SEND_OUTBOUND_INVALID_URI(
        "The outbound link URL could not be parsed to a URI.",
        1307,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    SEND_OUTBOUND_INVALID_URI_SCHEME(
        "The outbound link URI has no http or https scheme.",
        1308,
        LogLevel.WARN,
        Component.INTERACTION
    );

    override val tag: String get() = name

    override fun toString(): String = """
        ${this::class.java.simpleName}: {
            code: $number,
            i18nKey: $name
        }
    """.trimIndent()
}
