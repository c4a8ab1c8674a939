package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * Thunk middleware codes (STATE 37xx, after DispatchError).
 */
enum class ModeStatus(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    CLASS_CAST_EXCEPTION(
        "A thunk action could not be run with this store.",
        3701,
        LogLevel.ERROR,
        Component.STATE
    ),
    THUNK_MIDDLEWARE_ERROR(
        "An error occurred while running a thunk action.",
        3702,
        LogLevel.ERROR,
        Component.STATE
    );

    override val tag: String get() = name

    override fun toString(): String = """
        ${this::class.java.simpleName}: {
            code: $number,
            i18nKey: $name
        }
    """.trimIndent()
}
