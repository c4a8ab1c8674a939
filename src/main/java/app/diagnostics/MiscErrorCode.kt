/*
 * Defines miscellaneous log records for list conversion and WebView tracking, all under the
 * AUTOMATIC component. Each record exposes its private fields through the LogRecord getters.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.Component.AUTOMATIC
import app.logging2.LogLevel
import app.logging2.LogLevel.ERROR
import app.logging2.LogLevel.WARN
import app.logging2.LogRecord

enum class MiscErrorCode(private val logMessage: String,
                         private val code: Int,
                         private val levels: LogLevel,
                         private val components: Component) : LogRecord {

    OBJECT_TO_LIST_ERROR("Error converting Object to List<T>.", 2000, ERROR, AUTOMATIC),
    UNKNOWN_TYPE_TO_LIST("Unknown Type requested to be converted to List<T>.", 2001, WARN, AUTOMATIC),
    /**
     * 16_009 uses a digit separator and equals 16009, far from the 2000 and 2001 above. Like
     * UNKNOWN_TYPE_TO_LIST, it logs at WARN rather than ERROR.
     */
    WEB_VIEW_INTERACTION_TRACKING_DISABLED("WebView URL interaction tracking is disable. Interactions will not be sent for WebViews.", 16_009, WARN, AUTOMATIC);

    /**
     * The tag is the constant's name, the same string that toString prints as i18nKey.
     */
    override val tag: String get() = name

    override val message: String get() = logMessage

    override val level: LogLevel get() = levels

    override val component: Component get() = components

    override val number: Int get() = code

    override fun toString() = """
        ${MiscErrorCode::class.java.simpleName}: {
            code: $code,
            i18nKey: $name
        }
    """.trimIndent()
}
