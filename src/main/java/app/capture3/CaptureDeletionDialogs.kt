/*
 * Shows a capture deletion confirmation by dispatching a dialog action to the store. One dialog
 * callback runs the activity or attribute delete on the shared scope, logs any exception thrown
 * while starting it, and then clears the navigation stack. The other callback calls onDismiss and
 * then clears the navigation stack the same way.
 */
package app.capture3

import app.dialog2.DialogAction
import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord
import app.logging.Logger
import app.navigation.NavigationAction
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.plus

object CaptureDeletionDialogs {

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the scope, so later
     * deletions can still run on the main dispatcher.
     */
    @JvmStatic
    val scope: CoroutineScope = CoroutineScope(Dispatchers.Main) + SupervisorJob()

    @JvmStatic
    fun showDeleteConfirm(
        pointId: String,
        isActivity: Boolean,
        onDismiss: () -> Unit,
        onSuccess: () -> Unit,
    ) {
        // Falls back to the companion store when none is registered
        val store: Store<MapState> = ServiceLocator.instance?.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store
        store.dispatch(
            DialogAction.DialogShow(
                object : LogRecord {
                    override val number: Int get() = Int.MIN_VALUE
                    override val level: LogLevel get() = LogLevel.VERBOSE
                    override val component: Component get() = Component.ADMIN_UI
                    // The tag follows isActivity: true gives the ACTIVITY confirm tag and false
                    // gives the ATTRIBUTE one.
                    override val tag: String get() = if (isActivity) "DELETE_CAPTURE_ACTIVITY_CONFIRM" else "DELETE_CAPTURE_ATTRIBUTE_CONFIRM"
                    override val message: String? get() = null
                },
                null,
                {
                    try {
                        if (isActivity) {
                            // onSuccess is passed on to the delete call and is not invoked here.
                            scope.deleteCaptureActivity(pointId, onSuccess)
                        } else {
                            scope.deleteCaptureAttribute(pointId, onSuccess)
                        }
                    } catch (e: Exception) {
                        // Looks up the registered logger and falls back to the Logger companion,
                        // as the store lookup above does.
                        val logger: Logger = ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger ?: Logger
                        logger.error(e)
                    }
                    // This sits outside the try, so the navigation stack is cleared even when the
                    // delete call throws.
                    store.dispatch(NavigationAction.UpdateNavigationStack(null))
                },
                {
                    onDismiss()
                    store.dispatch(NavigationAction.UpdateNavigationStack(null))
                },
            )
        )
    }
}
