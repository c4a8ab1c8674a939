/*
 * Defines the log records for reading, editing, removing, serializing and clearing stored
 * preferences, all under the DATABASE component. message overrides LogRecord straight from the
 * constructor, while level, component and number come from private fields through getters.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.Component.DATABASE
import app.logging2.LogLevel
import app.logging2.LogLevel.DEBUG
import app.logging2.LogLevel.ERROR
import app.logging2.LogLevel.WARN
import app.logging2.LogRecord

enum class PreferencesErrorCode(override val message: String,
                                private val code: Int,
                                private val levels: LogLevel,
                                private val components: Component) : LogRecord {

    NULL_CONTEXT("Context was null when attempting to retrieve MXO Shared Preferences.", 500, ERROR, DATABASE),
    NULL_SHARED_PREFERENCES("MXO Shared Preferences could not be retrieved.", 501, ERROR, DATABASE),
    NULL_SHARED_PREFERENCES_QUERY("MXO Shared Preferences could not be retrieved for query operation.", 502, ERROR, DATABASE),
    NULL_SHARED_PREFERENCES_EDIT("MXO Shared Preferences could not be retrieved for edit operation.", 503, ERROR, DATABASE),
    LOAD_ERROR("There was an error loading MXO Shared Preferences in another thread.", 504, ERROR, DATABASE),
    NULL_KEY("The remember me key was null for current sitekey and host.", 505, ERROR, DATABASE),
    REMOVE_ERROR("There was an error removing a key in MXO Shared Preferences.", 506, ERROR, DATABASE),
    /**
     * This entry logs at DEBUG rather than ERROR. Its template takes two %s values, the method
     * name first and then the place it was accessed from.
     */
    NOT_IMPLEMENTED("An attempt was made to access method %s from %s which is not implemented", 507, DEBUG, DATABASE),
    ERROR_SERIALIZING("There was an error serializing an object to store in preferences.", 508, ERROR, DATABASE),
    ERROR_DESERIALIZING("There was an error deserializing an object from preferences.", 509, ERROR, DATABASE),
    /**
     * Underscores are only digit separators, so 500_00 is 50000 and 500_01 is 50001. These two do
     * not continue the 500 to 509 run above.
     */
    ERROR_CLEARING_SHARED_PREFERENCES_NAMED("There was an error clearing shared preferences: %s", 500_00, ERROR, DATABASE),
    /**
     * This is the only WARN entry in this enum.
     */
    NULL_PREFERENCES("Preferences were null: %s", 500_01, WARN, DATABASE);

    override val tag: String get() = name


    override val level: LogLevel get() = levels

    override val component: Component get() = components

    override val number: Int get() = code

    /**
     * The label is the literal text CodelessCode rather than a class reference. NULL_KEY therefore
     * prints CodelessCode: { with code: 505, and i18nKey: NULL_KEY beneath it, then a closing
     * brace.
     */
    override fun toString() = """
        CodelessCode: {
            code: $code,
            i18nKey: $name
        }
    """.trimIndent()
}
