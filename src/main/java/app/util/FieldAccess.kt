/*
 * Reads and writes a named field on any object through reflection, making the field accessible
 * first. Both functions look the field up either on the receiver's runtime class or on a class
 * loaded by the given name. The three expected reflection failures become debug log entries, so
 * callers get null or a no-op instead of an exception. A null receiver returns before any lookup.
 */
package app.util

import app.diagnostics.FieldAccessError
import app.logging2.Logger2
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon

@SuppressWarnings("TooGenericExceptionCaught")
inline fun <T> Any?.getFieldValue(fieldName: String, className: String? = null): T? {
    try {
        return if (this == null) {
            null
        } else {
            // getDeclaredField sees only fields declared on that exact class, so a field inherited
            // from a superclass needs className to name the declaring class.
            if (className.isNullOrEmpty()) {
                val field = this.javaClass.getDeclaredField(fieldName).apply {
                    isAccessible = true
                }
                // The cast is unchecked because T is not reified, so a wrong T fails only where
                // the caller uses the value.
                field.get(this) as T
            } else {
                val field = Class.forName(className).getDeclaredField(fieldName).apply {
                    isAccessible = true
                }
                field.get(this) as T
            }
        }
    } catch (e: ClassNotFoundException) {
        // Uses the locator's common logger when it is present and is a Logger2, and otherwise
        // falls back to Logger2 itself.
        val logger = ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
        logger.d(FieldAccessError.GET_FIELD_CLASS_NOT_FOUND, e, fieldName, className)
    } catch (e: NoSuchFieldException) {
        val logger = ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
        logger.d(FieldAccessError.GET_FIELD_NOT_FOUND, e, fieldName)
    } catch (e: IllegalAccessException) {
        val logger = ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
        logger.d(FieldAccessError.GET_FIELD_ILLEGAL_ACCESS, e, fieldName)
    }

    return null
}

@SuppressWarnings("TooGenericExceptionCaught")
inline fun Any?.setFieldValue(fieldName: String, value: Any?, className: String? = null) {
    try {
        if (this == null) {
            return
        } else {
            if (className.isNullOrEmpty()) {
                val field = this.javaClass.getDeclaredField(fieldName).apply {
                    isAccessible = true
                }
                // A value of the wrong type, or a receiver that is not an instance of the named
                // class, raises IllegalArgumentException, which none of these catches handle.
                field.set(this, value)
            } else {
                val field = Class.forName(className).getDeclaredField(fieldName).apply {
                    isAccessible = true
                }
                field.set(this, value)
            }
        }
    } catch (e: ClassNotFoundException) {
        val logger = ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
        logger.d(FieldAccessError.SET_FIELD_CLASS_NOT_FOUND, e, fieldName, className)
    } catch (e: NoSuchFieldException) {
        val logger = ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
        logger.d(FieldAccessError.SET_FIELD_NOT_FOUND, e, fieldName)
    } catch (e: IllegalAccessException) {
        val logger = ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
        logger.d(FieldAccessError.SET_FIELD_ILLEGAL_ACCESS, e, fieldName)
    }
}
