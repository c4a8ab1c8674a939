package app.util

import app.diagnostics.CoreErrorCode
import app.logging2.LogRecord

/**
 * Generic Kotlin [RuntimeException] wrapper.
 *
 * @param cause cause
 * @param systemCode system code
 * @param messageParams message parameters
 */
open class MxoException(
    cause: Throwable? = null,
    val systemCode: LogRecord = CoreErrorCode.ERROR_GENERIC,
    vararg messageParams: Any
) : RuntimeException(
    cause
) {
    /** The form most callers use: an error code and a description as its one message parameter. */
    constructor(cause: Throwable? = null, errorCode: LogRecord, description: Any) :
        this(cause, errorCode, *arrayOf<Any>(description))

    val messageParams: List<Any> = messageParams.toList()

    /**
     * Never throws: a bad format pattern or mismatched arguments return fallback text. A null
     * template falls back to the cause-derived message, then "".
     */
    override val message: String?
        get() = try {
            systemCode.message?.let { message ->
                String.format(
                    message,
                    *messageParams.toTypedArray()
                )
            } ?: super.message ?: ""
        } catch (e: Throwable) {
            """
                Error formatting MXO exception message:
                ${e.message}
                Super Message:
                ${super.message}
            """.trimIndent()
        }
}
