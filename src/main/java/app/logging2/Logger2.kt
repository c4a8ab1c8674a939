package app.logging2

/**
 * The SDK's logger. [CompositeLogger] is the implementation that the service locator hands out; the
 * companion forwards to it. The short forms below are the names the callers use for the same calls.
 */
interface Logger2 {

    fun info(throwable: Throwable? = null, message: (() -> String)? = null)

    fun warn(throwable: Throwable? = null, message: (() -> String)? = null)

    fun debug(throwable: Throwable? = null, message: (() -> String)? = null)

    fun verbose(throwable: Throwable? = null, message: (() -> String)? = null)

    fun error(throwable: Throwable? = null, message: (() -> String)? = null)

    /** Logs [record] at its own level and component, its message formatted with [messageParams]. */
    fun log(record: LogRecord?, throwable: Throwable? = null, vararg messageParams: Any?)

    fun log(throwable: Throwable? = null, message: (() -> String)? = null) = error(throwable, message)

    fun logLazy(message: () -> String) = debug(message = message)

    fun error(record: LogRecord?, throwable: Throwable? = null, vararg messageParams: Any?) =
        log(record, throwable, *messageParams)

    fun info(record: LogRecord?) = log(record)

    fun d(record: LogRecord?, throwable: Throwable? = null, vararg messageParams: Any?) =
        log(record, throwable, *messageParams)

    fun e(throwable: Throwable? = null, message: (() -> String)? = null) = error(throwable, message)

    fun b(throwable: Throwable) = error(throwable)

    fun logError(throwable: Throwable? = null, message: (() -> String)? = null) = error(throwable, message)

    fun logError(record: LogRecord?, throwable: Throwable? = null, vararg messageParams: Any?) =
        log(record, throwable, *messageParams)

    fun logThrowable(throwable: Throwable) = error(throwable)

    fun logException(throwable: Throwable?, message: (() -> String)? = null) = error(throwable, message)

    fun report(record: LogRecord?, throwable: Throwable? = null, vararg messageParams: Any?) =
        log(record, throwable, *messageParams)

    fun reportError(record: LogRecord?, throwable: Throwable? = null, vararg messageParams: Any?) =
        log(record, throwable, *messageParams)

    fun logInteraction(record: LogRecord?, throwable: Throwable? = null, vararg messageParams: Any?) =
        log(record, throwable, *messageParams)

    fun logInteractionResult(record: LogRecord?, throwable: Throwable? = null, vararg messageParams: Any?) =
        log(record, throwable, *messageParams)

    /** Used as a logger itself (`?: Logger2`): forwards to [CompositeLogger]. */
    companion object : Logger2 by CompositeLogger {

        /** Drops every call; for callers that must never log when no logger is registered. */
        @JvmField
        val NO_OP: Logger2 = object : Logger2 {
            override fun info(throwable: Throwable?, message: (() -> String)?) = Unit
            override fun warn(throwable: Throwable?, message: (() -> String)?) = Unit
            override fun debug(throwable: Throwable?, message: (() -> String)?) = Unit
            override fun verbose(throwable: Throwable?, message: (() -> String)?) = Unit
            override fun error(throwable: Throwable?, message: (() -> String)?) = Unit
            override fun log(record: LogRecord?, throwable: Throwable?, vararg messageParams: Any?) = Unit
        }
        @JvmField val NOOP = NO_OP
        @JvmField val NONE = NO_OP
        @JvmField val NULL_LOGGER = NO_OP
        @JvmField val nil = NO_OP

        @JvmField val DEFAULT: Logger2 = CompositeLogger
        @JvmField val FALLBACK = DEFAULT
        @JvmField val DEFAULT_LOGGER = DEFAULT
        @JvmField val Default = DEFAULT
        @JvmField val default = DEFAULT
        @JvmField val defaultLogger = DEFAULT
        @JvmField val fallback = DEFAULT
        @JvmField val fallbackLogger = DEFAULT

        /** Logs [throwable] at error level through [logger]. */
        fun error(logger: Logger2, throwable: Throwable) = logger.error(throwable)
    }
}
