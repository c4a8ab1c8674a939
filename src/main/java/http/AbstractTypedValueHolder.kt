/*
 * Wraps one stored value and hands it out whenever the caller's requested class can cast it.
 */
package http

import app.diagnostics.HttpClientLog
import app.logging2.Logger2

abstract class AbstractTypedValueHolder<T>(
    private val value: T,
    private val logger: Logger2
) : TypedValueHolder {

    override fun <T> get(clazz: Class<T>): T? {
        return try {
            clazz.cast(value)
        } catch (e: ClassCastException) {
            // A failed cast is logged and becomes a null result rather than an exception.
            logger.d(HttpClientLog.ERROR_GETTING_INSTANCE, e)
            null
        }
    }

}
