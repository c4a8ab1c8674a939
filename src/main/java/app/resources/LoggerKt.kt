package app.resources

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import app.logging.Logger
import app.util.lazyNone
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon

/**
 * The delegate is file-level, so all Activities share one logger instance rather than one each.
 */
val Activity.activityLogger by lazyNone {
    // Uses Logger.DEFAULT when there is no locator or it holds no Logger.
    ServiceLocator.getInstance()?.let {
        it.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger
    } ?: Logger.DEFAULT
}

val Context.contextLogger by lazyNone {
    ServiceLocator.getInstance()?.let {
        it.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger
    } ?: Logger.DEFAULT
}

val Fragment.fragmentLogger by lazyNone {
    ServiceLocator.getInstance()?.let {
        it.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger
    } ?: Logger.DEFAULT
}

/** The SDK logger for a fragment's callbacks: the fragment's logger, else the one the locator holds. */
fun fragmentLoggerOf(fragment: Fragment? = null): Logger = fragment?.fragmentLogger
    ?: ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger
    ?: Logger.DEFAULT

/** The SDK logger for an activity's callbacks. */
fun activityLoggerOf(activity: Activity): Logger = activity.activityLogger
