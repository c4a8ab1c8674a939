package diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * Request signing codes (NETWORKING 110xx, after NetworkLogEvent).
 */
enum class SignpostCode(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    UNSAFE_TO_USE_SIGNPOST(
        "Request signing is unsafe to use here: a method it needs is missing.",
        11010,
        LogLevel.WARN,
        Component.NETWORKING
    );

    override val tag: String get() = name

    override fun toString(): String = """
        ${this::class.java.simpleName}: {
            code: $number,
            i18nKey: $name
        }
    """.trimIndent()
}
