package app.logging2

import kotlin.coroutines.cancellation.CancellationException as CancellationFailure
import java.util.concurrent.CancellationException

/**
 * Forwards every call to the next logger, except that coroutine cancellation exceptions
 * ([CancellationException], [CancellationFailure] and any exception whose class simple name contains
 * "JobCancellationException") passed to [log] or [error] are reported through [debug] instead.
 */
class CancellationFilteringLogger(
        nextLogger: CompositeLogger.AbstractLogger
) : CompositeLogger.AbstractLogger() {

    private val delegate = nextLogger

    /**
     * Write is left empty; every overridden method below goes straight to the delegate and never
     * calls write.
     */
    override fun write(level: LogLevel, component: Component, message: String, e: Throwable?) {
        // Intentionally empty: every call is forwarded to the next logger.
    }

    override fun info(e: Throwable?, message: (() -> String)?) {
        delegate.info(e, message)
    }

    override fun warn(e: Throwable?, message: (() -> String)?) {
        delegate.warn(e, message)
    }

    override fun debug(e: Throwable?, message: (() -> String)?) {
        delegate.debug(e, message)
    }

    override fun log(record: LogRecord?, throwable: Throwable?, vararg messageParams: Any?) {
        throwable?.let {
            when(it) {
                is CancellationException,
                is CancellationFailure,
                -> {
                    // The record and message parameters are not passed on. The cancellation
                    // reaches the next logger as a debug call with no message.
                    debug(throwable)
                    return@log
                }
                else -> if (it::class.simpleName?.contains("JobCancellationException") == true) {
                    debug(throwable)
                    return@log
                }
            }
        }

        delegate.log(record, throwable, *messageParams)
    }

    override fun verbose(e: Throwable?, message: (() -> String)?) {
        delegate.verbose(e, message)
    }

    override fun error(e: Throwable?, message: (() -> String)?) {
        e?.let {
            when(it) {
                is CancellationException,
                is CancellationFailure,
                -> {
                    // Unlike log, the message lambda is kept here, and only the level drops to
                    // debug.
                    debug(e, message)
                    return
                }
                else -> if (it::class.simpleName?.contains("JobCancellationException") == true) {
                    debug(e, message)
                    return
                }
            }
        }

        // A null exception always reaches delegate.error.
        delegate.error(e, message)
    }
}
