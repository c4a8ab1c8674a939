package logging

import android.util.Log
import app.logging2.Component
import app.logging2.CompositeLogger
import app.logging2.LogLevel

/**
 * Writes the SDK's log messages to android.util.Log under one tag, at the message's level. The
 * filtering by level and component happens before, in [CompositeLogger.AbstractLogger].
 */
class DefaultLogger : CompositeLogger.AbstractLogger() {

    override fun write(level: LogLevel, component: Component, message: String, throwable: Throwable?) {
        val text = "[${component.name}] $message"
        when (level) {
            LogLevel.VERBOSE -> Log.v(TAG, text)
            LogLevel.DEBUG -> Log.d(TAG, text)
            LogLevel.INFO -> Log.i(TAG, text)
            LogLevel.WARN -> Log.w(TAG, text)
            LogLevel.ERROR -> Log.e(TAG, text)
            LogLevel.NONE -> Unit
        }
    }

    private companion object {
        const val TAG = "ZalbetiaMXO"
    }
}
