/*
 * Stores one Android Context and passes it to registered listeners. setContext saves it and calls
 * onContextSet on each listener. addListener hands any current context to the new listener first.
 * clearContext drops the context without telling any listener.
 */
package app.context

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet

class ContextHub {
    @Volatile
    private var context: Context? = null
    /**
     * In this copy-on-write set, a listener added twice is kept once, and setContext loops over a
     * snapshot, so listeners can be added or removed during the callback.
     */
    private val listeners: CopyOnWriteArraySet<CustomerInteractionData> = CopyOnWriteArraySet()

    fun addListener(listener: CustomerInteractionData) {
        context?.let { listener.onContextSet (it) } // pass existing context to newly added listener
        listeners.add(listener)
    }

    fun clearContext() {
        context = null
    }

    fun setContext(context: Context) {
        this.context = context
        listeners.forEach { listener -> listener.onContextSet(context) }
    }

    fun getContext(): Context? {
        return context
    }

    fun removeListener(listener: CustomerInteractionData) {
        listeners.remove(listener)
    }

}
