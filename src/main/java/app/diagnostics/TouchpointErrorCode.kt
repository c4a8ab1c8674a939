package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * Touchpoint configuration codes (TOUCHPOINT 36xx, after TouchpointLog).
 */
enum class TouchpointErrorCode(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    INVALID_CONFIGURATION(
        "The SDK configuration is invalid.",
        3620,
        LogLevel.ERROR,
        Component.TOUCHPOINT
    ),
    MISSING_PARAMETERS(
        "The SDK configuration is missing runtime parameters.",
        3621,
        LogLevel.ERROR,
        Component.TOUCHPOINT
    ),
    ERROR_CREATING_TOUCHPOINT(
        "There was an error creating the touchpoint.",
        3622,
        LogLevel.ERROR,
        Component.TOUCHPOINT
    ),
    ERROR_FETCHING_WORKSPACE(
        "There was an error fetching the workspace.",
        3623,
        LogLevel.ERROR,
        Component.TOUCHPOINT
    ),
    ERROR_FETCH_ALL_RELEASES(
        "There was an error fetching releases.",
        3624,
        LogLevel.ERROR,
        Component.TOUCHPOINT
    ),
    ERROR_FETCH_ALL_RELEASES_HTTP_CODE(
        "There was an error fetching releases. HTTP Code: %s",
        3625,
        LogLevel.ERROR,
        Component.TOUCHPOINT
    ),
    ERROR_UPDATING_CONFIGURATION(
        "There was an error updating the configuration.",
        3626,
        LogLevel.ERROR,
        Component.TOUCHPOINT
    ),
    ERROR_UPDATING_SDKMODE(
        "There was an error updating the SDK mode.",
        3627,
        LogLevel.ERROR,
        Component.TOUCHPOINT
    );

    override val tag: String get() = name

    override fun toString(): String = """
        ${this::class.java.simpleName}: {
            code: $number,
            i18nKey: $name
        }
    """.trimIndent()
}
