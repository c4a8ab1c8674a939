/*
 * Passes child-removal events from a ViewGroup to a list of registered callbacks, and forwards
 * every add and remove event to the listener it wraps. A callback exception is logged, and the
 * event still reaches the wrapped listener.
 */
package app.webview

import android.view.View
import android.view.ViewGroup
import app.diagnostics.WebViewInteractionLog
import app.logging2.Logger2
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon

/**
 * Wraps the parent's existing hierarchy listener and notifies the registered callbacks
 * whenever a child view is removed, always forwarding the event to the wrapped listener.
 */
class HierarchyChangeDispatcher
    (private val delegate: ViewGroup.OnHierarchyChangeListener?, private val logger : Logger2 =
        ServiceLocator.instance?.locate<Logger2>(ServiceLocatorKeyCommon.COMMON_LOGGER) ?: Logger2.defaultLogger)
    : ViewGroup.OnHierarchyChangeListener {

    // Callbacks run in the order they were added. Adding the same function twice makes it run
    // twice per event.
    private val callbacks: MutableList<Function2<View?, View?, Unit>> = ArrayList<Function2<View?, View?, Unit>>()

    fun addCallback(callback: Function2<View?, View?, Unit>) {
        callbacks.add(callback)
    }

    // Additions only go to the wrapped listener, and callbacks never see them.
    override fun onChildViewAdded(parent: View?, child: View?) {
        delegate?.onChildViewAdded(parent, child)
    }

    override fun onChildViewRemoved(parent: View?, child: View?) {
        try {
            // If one callback throws, the callbacks after it are skipped for this event.
            callbacks.forEach { callback ->
                callback.invoke(parent, child)
            }
        }catch (ex:Exception){
            logger.logError(WebViewInteractionLog.ERROR_REMOVING_PARENT_CHILD, ex)
        } finally {
            // Runs in finally, so the wrapped listener gets the removal even when a callback
            // failed.
            delegate?.onChildViewRemoved(parent, child)
        }
    }
}
