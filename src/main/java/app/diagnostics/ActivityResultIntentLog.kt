/*
 * Catalogs the verbose, debug and error records written around building an intent for an activity
 * result contract, all under the IDENTITY component and coded 3300 to 3303. Each constant carries
 * a message template, a code, a level and a component, which the LogRecord getters below return
 * unchanged.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

enum class ActivityResultIntentLog(
    override val message: String,
    private val code: Int,
    private val levels: LogLevel,
    private val components: Component
): LogRecord {

    /**
     * trimIndent strips the shared indentation and the blank first and last lines, so the message
     * becomes two lines: the heading, then "App Intent: %s".
     */
    BEGIN_CREATE_INTENT_ACTIVITY_RESULT_CONTRACT(
            """
                Begin Create Intent for Activity Result Contract
                App Intent: %s
            """.trimIndent(),
            3300,
            LogLevel.VERBOSE,
            Component.IDENTITY
    ),
    FINISH_CREATE_INTENT_ACTIVITY_RESULT_CONTRACT(
            """
                Finish Create Intent for Activity Result Contract
                App Intent: %s
            """.trimIndent(),
            3301,
            LogLevel.VERBOSE,
            Component.IDENTITY
    ),
    ERROR_CREATE_INTENT_ACTIVITY_RESULT_CONTRACT(
            """
                There was an error while modifying intent in Create Intent for Activity Result Contract
                App Intent: %s
            """.trimIndent(),
            3302,
            LogLevel.ERROR,
            Component.IDENTITY
    ),
    /**
     * This is the only template here with two %s slots: the app intent line comes before the
     * modified intent line.
     */
    MODIFIED_INTENT_FOR_CREATE_INTENT_ACTIVITY_RESULT_CONTRACT(
            """
                Modified Intent for Activity Result Contract
                App Intent: %s
                Modified Intent: %s
            """.trimIndent(),
            3303,
            LogLevel.DEBUG,
            Component.IDENTITY
    ),
    ;

    /**
     * The tag is the constant's own name, e.g. ERROR_CREATE_INTENT_ACTIVITY_RESULT_CONTRACT, the
     * same value that toString labels i18nKey.
     */
    override val tag: String
        get() = name

    override val level: LogLevel
        get() = levels

    override val component: Component
        get() = components

    override val number: Int
        get() = code

    /**
     * Concatenates everything into one brace block that includes the message, so the two-line
     * templates above keep their line break inside message='...'.
     */
    override fun toString(): String {
        return "${ActivityResultIntentLog::class.java.simpleName}: {" +
                "message='$message', " +
                "code=$code, " +
                "i18nKey='${name}'" +
        "}"
    }
}
