/*
 * Runs a block on the main thread: inline when the caller is already on it, otherwise posted to
 * run later.
 */
package app.config3

import android.os.Handler
import android.os.Looper

private val mainHandler = Handler(Looper.getMainLooper())

val isMainThread: Boolean
    get() = Thread.currentThread() == Looper.getMainLooper()?.thread

fun runOnMainThread(block: () -> Unit) {
    if (isMainThread) {
        block()
    } else {
        mainHandler.post(block)
    }
}
