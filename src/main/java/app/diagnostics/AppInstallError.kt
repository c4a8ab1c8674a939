/*
 * Enumerates App Install outcomes as LogRecord entries, each with a message, a private code
 * numbered in order from 1700 to 1706, a level and the APP_INSTALL component. Levels differ by
 * entry, so a logger filtering by level sees cancellations, failures and status traces
 * differently.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

enum class AppInstallError(
    override val message: String,
    private val code: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    /**
     * Logged at WARN rather than ERROR, since a cancelled install is reported as an outcome and
     * not a failure.
     */
    APP_INSTALL_CANCELLED(
        "App install was cancelled.",
        1700,
        LogLevel.WARN, Component.APP_INSTALL
    ),
    APP_INSTALL_ERROR_SAVING_WAS_SENT(
        "There was an error saving whether or not the App Install interaction was sent.",
        1701,
        LogLevel.ERROR, Component.APP_INSTALL
    ),
    APP_INSTALL_ERROR_SENDING(
        "Error sending the app install interaction.",
        1702,
        LogLevel.ERROR, Component.APP_INSTALL
    ),
    /**
     * The only DEBUG entry here; its %s receives the work operation's status, so it traces
     * progress rather than reporting an error.
     */
    APP_INSTALL_WORK_OPERATION_STATUS(
        "AppInstall Work Operation Status: %s",
        1703,
        LogLevel.DEBUG, Component.APP_INSTALL
    ),
    APP_INSTALL_TIME_ERROR_UPDATING(
        "There was an error updating the App Install Time.",
        1704,
        LogLevel.ERROR, Component.APP_INSTALL
    ),
    APP_INSTALL_ERROR_LOADING_WAS_SENT(
        "There was an error loading whether or not the App Install interaction was sent.",
        1705,
        LogLevel.ERROR, Component.APP_INSTALL
    ),
    APP_INSTALL_ERROR_DELAYING(
        "There was an error saving the app install for sending later.",
        1706,
        LogLevel.ERROR, Component.APP_INSTALL
    );

    /**
     * Both tag and number delegate to the enum: tag is the constant name, number the constructor's
     * private code.
     */
    override val tag: String get() = name

    override val number: Int get() = code

    /**
     * The text lists only code and constant name, so message and level never appear when an entry
     * is stringified.
     */
    override fun toString(): String {
        return """
        ${AppInstallError::class.java.simpleName}: {
            code: $code,
            i18nKey: $name
        }
    """.trimIndent()
    }
}
