package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * Encryption codes for stored values (DATABASE 7xx).
 */
enum class EncryptionErrorCode(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    ERROR_ENCRYPTING_VALUE(
        "There was an error encrypting a value.",
        700,
        LogLevel.ERROR,
        Component.DATABASE
    ),
    ERROR_DECRYPTING_VALUE(
        "There was an error decrypting a value: %s",
        701,
        LogLevel.ERROR,
        Component.DATABASE
    ),
    ERROR_INIT_HASH_UTIL(
        "There was an error initialising the hash utility.",
        702,
        LogLevel.ERROR,
        Component.DATABASE
    );

    override val tag: String get() = name

    override fun toString(): String = """
        ${this::class.java.simpleName}: {
            code: $number,
            i18nKey: $name
        }
    """.trimIndent()
}
