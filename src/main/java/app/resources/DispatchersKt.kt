/*
 * Provides coroutine dispatchers taken from the service locator's common dispatcher entry, with
 * DispatcherProvider.DEFAULT as the fallback when there is no locator instance or when the entry
 * is not a DispatcherProvider. Fragments reach the main dispatcher only through mainDispatcher.
 */
package app.resources

import androidx.fragment.app.Fragment
import app.dispatchers.DispatcherProvider
import app.util.lazyNone
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon

private val ioDispatcher by lazyNone {
    (ServiceLocator.getInstance()
        ?.run {
            locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider
        } ?: DispatcherProvider.DEFAULT).io
}

private val fragmentMainDispatcher by lazyNone {
    (ServiceLocator.getInstance()
        ?.run {
            locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider
        } ?: DispatcherProvider.DEFAULT).main
}

private val defaultDispatcher by lazyNone {
    (ServiceLocator.getInstance()
        ?.run {
            locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider
        } ?: DispatcherProvider.DEFAULT).default
}

/**
 * The receiver is ignored, so every fragment gets the same dispatcher.
 */
val androidx.fragment.app.Fragment.mainDispatcher get() = fragmentMainDispatcher
