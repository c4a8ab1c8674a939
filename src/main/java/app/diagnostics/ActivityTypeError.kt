/*
 * Enumerates the admin UI's activity-type failures as LogRecord entries. Each entry fixes a
 * message, a private code from 56001 to 56005, ERROR level and the ADMIN_UI component. Logging
 * code reads tag and number through the LogRecord interface instead of touching the code field.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

// ADMIN_UI 56xxx
enum class ActivityTypeError(
    override val message: String,
    private val code: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {

    ERROR_RETRIEVING_ACTIVITY_TYPES(
        "There was an error retrieving activity types.",
        56001,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    /**
     * The %s placeholder must be filled by the caller, here with the HTTP status, before or while
     * the message is formatted.
     */
    ERROR_RETRIEVING_ACTIVITY_TYPE_HTTP_CODE(
        "There was an error retrieving a activity types. HTTP Code: %s",
        56002,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    ERROR_SEARCHING_ACTIVITY_TYPE(
        "There was an error searching for an Activity Type.",
        56003,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    ERROR_SELECTING_ACTIVITY_TYPE(
        "There was an error selecting the Activity Type.",
        56004,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    ERROR_SUBMITTING_ACTIVITY_TYPE(
        "There was an error selecting the Activity Type.",
        56005,
        LogLevel.ERROR,
        Component.ADMIN_UI
    );

    /**
     * The tag is the constant's own name, so renaming a constant changes the tag it logs under.
     */
    override val tag: String get() = name

    override val number: Int get() = code

    /**
     * trimIndent drops the blank first and last lines and the shared eight-space indent, so
     * ERROR_RETRIEVING_ACTIVITY_TYPES prints as "ActivityTypeError: {", then "code: 56001" and
     * "i18nKey: ERROR_RETRIEVING_ACTIVITY_TYPES" indented four spaces, then "}".
     */
    override fun toString(): String {
        return """
        ${ActivityTypeError::class.java.simpleName}: {
            code: $code,
            i18nKey: $name
        }
    """.trimIndent()
    }

}
