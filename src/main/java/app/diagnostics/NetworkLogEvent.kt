/*
 * Defines the networking log records as enum constants, each pairing a message format with a
 * numeric code, a level and the NETWORKING component. The LogRecord overrides expose these
 * constructor values and use the constant's name as its tag. A logger can therefore format message
 * with its arguments and route the record by level and component.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

internal enum class NetworkLogEvent(
    override val message: String,
    private val code: Int,
    private val levels: LogLevel,
    private val components: Component,
) : LogRecord {

    REQUEST_START(
        message = "Request Start: \n%s",
        code = 11000,
        levels = LogLevel.INFO,
        components = Component.NETWORKING,
    ),
    REQUEST_END(
        message = "Request End: \n%s",
        code = 11001,
        levels = LogLevel.INFO,
        components = Component.NETWORKING,
    ),
    /**
     * ${'$'} puts a literal dollar sign into the raw string, giving specifiers such as %1$2s:
     * argument one, padded to width two. The method is argument five though it is printed second,
     * and the raw string's indentation stays in the message.
     */
    REQUEST_DEBUG_INFO(
        message = """Request
        %1${'$'}2s
        Method: %5${'$'}2s
        Sending On:
        %2${'$'}2s
        Headers:
        %3${'$'}2s
        Body:
        %4${'$'}2s""",
        code = 11002,
        levels = LogLevel.INFO,
        components = Component.NETWORKING,
    ),
    RESPONSE_DEBUG_INFO(
        message = """Response
        %1${'$'}2s
        Took %2${'$'}2s milliseconds
        Code: %5${'$'}2s
        Headers:
        %3${'$'}2s
        Body:
        %4${'$'}2s""",
        code = 11003,
        levels = LogLevel.INFO,
        components = Component.NETWORKING,
    ),
    ERROR_SIGNPOST_CONSUMER(
        message = "Error signing an http request.",
        code = 11004,
        levels = LogLevel.ERROR,
        components = Component.NETWORKING,
    ),
    SHUTTING_DOWN(
        message = "Shutting down OkHttp Client.",
        code = 11006,
        levels = LogLevel.DEBUG,
        components = Component.NETWORKING,
    ),
    SHUT_DOWN(
        message = "OkHttp Client shut down.",
        code = 11007,
        levels = LogLevel.DEBUG,
        components = Component.NETWORKING,
    );

    // region overrides
    override val tag: String
        get() = this.name

    override val level: LogLevel
        get() = levels

    override val component: Component
        get() = components

    override val number: Int
        get() = code

    /**
     * toString shows the code and the constant's name under the i18nKey label, not the message
     * text.
     */
    override fun toString(): String {
        return """
        ${NetworkLogEvent::class.java.simpleName}: {
            code: $code,
            i18nKey: $name
        }
    """.trimIndent()
    }
    // endregion
}
