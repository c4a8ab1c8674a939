package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * Admin login and remember-me codes (ADMIN_UI 28xx).
 */
enum class ActionErrorCode(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    PERFORM_LOGIN_FAILURE(
        "Login failed. Response code: %s",
        2800,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    PERFORM_LOGIN_FAILURE_MISSING_TOKEN_ERROR(
        "Login failed: %s",
        2801,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    PERFORM_LOGIN_ERROR_MISSING_USERNAME(
        "Login failed: the username is missing.",
        2802,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    PERFORM_LOGIN_ERROR_MISSING_PASSWORD(
        "Login failed: the password is missing.",
        2803,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    PERFORM_LOGIN_ERROR_CONNECTIVITY(
        "Login failed: no internet connection.",
        2804,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    AUTO_LOGIN_FAILURE(
        "Automatic login failed.",
        2805,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    LOAD_REMEMBER_ME_FAILURE(
        "There was an error loading the remembered credentials.",
        2806,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    SAVE_REMEMBER_ME_FAILURE(
        "There was an error saving the remembered credentials.",
        2807,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    ERROR_CLEARING_SAVED_CREDENTIALS_ON_FAILED_LOGIN(
        "There was an error clearing saved credentials after a failed login.",
        2808,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    ERROR_MODIFYING_CREDENTIALS_IN_PREFERENCES(
        "There was an error modifying credentials in preferences: %s",
        2809,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    ERROR_OPENING_LOGIN_ACTIVITY(
        "There was an error opening the login activity.",
        2810,
        LogLevel.ERROR,
        Component.ADMIN_UI
    ),
    ERROR_CLOSING_LOGIN_ACTIVITY(
        "There was an error closing the login activity.",
        2811,
        LogLevel.ERROR,
        Component.ADMIN_UI
    );

    override val tag: String get() = name

    override fun toString(): String = """
        ${this::class.java.simpleName}: {
            code: $number,
            i18nKey: $name
        }
    """.trimIndent()
}
