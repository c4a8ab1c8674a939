/*
 * Lists the touchpoint records, coded 3602 to 3608 at ERROR or DEBUG level. The message is
 * declared in the constructor as the LogRecord override, and tag, level, component and number are
 * supplied by getters over the constant name and private fields.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

enum class TouchpointLog(
    override val message: String,
    private val code: Int,
    private val levels: LogLevel,
    private val components: Component
): LogRecord {

    NULL_TOUCHPOINT_REPOSITORY("Touchpoint repository was null.", 3602, LogLevel.ERROR, Component.TOUCHPOINT),
    TOUCHPOINT_CREATED("Created touchpoint with id:", 3603, LogLevel.DEBUG, Component.TOUCHPOINT),
    TOUCHPOINT_UPSERT_FAILURE("Error upserting touchpoint.", 3604, LogLevel.ERROR, Component.TOUCHPOINT),
    /**
     * The three NETWORK_CODE variants carry one %s slot for the HTTP status, while the plain
     * failure constants have none.
     */
    TOUCHPOINT_UPSERT_FAILURE_NETWORK_CODE("Error upserting touchpoint. HTTP Code: %s", 3605, LogLevel.ERROR, Component.TOUCHPOINT),
    TOUCHPOINT_DELETE_FAILURE_NETWORK_CODE("Error deleting touchpoint. HTTP Code: %s", 3606, LogLevel.ERROR, Component.TOUCHPOINT),
    TOUCHPOINT_GET_FAILURE_NETWORK_CODE("Error getting touchpoints. HTTP Code: %s", 3607, LogLevel.ERROR, Component.TOUCHPOINT),
    TOUCHPOINT_GET_FAILURE("Error getting touchpoint.", 3608, LogLevel.ERROR, Component.TOUCHPOINT);

    override val tag: String
        get() = name

    /**
     * Builds a single line that includes the message, unlike the trimIndent blocks in several
     * neighbouring enums, e.g. TouchpointLog: {message='Error getting touchpoint.', code=3608,
     * i18nKey='TOUCHPOINT_GET_FAILURE'}.
     */
    override fun toString(): String {
        return "${TouchpointLog::class.java.simpleName}: {" +
                "message='$message', " +
                "code=$code, " +
                "i18nKey='${name}'" +
        "}"
    }

    override val component: Component
        get() = components

    override val level: LogLevel
        get() = levels

    override val number: Int
        get() = code
}
