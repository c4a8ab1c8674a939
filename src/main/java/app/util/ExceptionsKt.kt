package app.util

import app.logging2.Logger2

/**
 * Helper for logging [MxoException]s.
 *
 * @param t [MxoException] to be logged
 */
internal fun Logger2.logException(t: MxoException) {
    // Failures from log go to logThrowable rather than propagating to the caller.
    try {
        log(
            t.systemCode,
            t.cause,
            *t.messageParams.toTypedArray()
        )
    } catch (e: Throwable) {
        logThrowable(
            e
        )
    }
}

/** Helper for converting any [Throwable] to [MxoException]. */
internal fun <T : Throwable> T.wrapException(): MxoException = MxoException(
    this
)
