/*
 * Launches coroutines that delete a capture activity or a capture attribute from the current
 * workspace, using design-time data sources found through the ServiceLocator. Each job works in a
 * fixed order. It dispatches a start action to the store, resolves the data source, reads the
 * workspace id from store state, runs the delete on Dispatchers.IO, and calls the callback only on
 * Result.Success. Any failure along the way is thrown, caught, logged and turned into a DialogShow
 * dispatch. The store captured at launch receives both the start action and the closing action in
 * finally, so the two always pair up.
 */
package app.capture3

import designtime.loading.ActivityAction
import capture.activity.http.CaptureActivity
import captureactivity.CaptureActivityItem
import app.capture.attribute.AttributeValues
import app.capture.attribute.CaptureAttributeItem
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import com.zalbetia.mxo.internal.services.designtimeCaptureActivityDataSource
import com.zalbetia.mxo.internal.services.designtimeCaptureAttributeDataSource
import app.diagnostics.CaptureErrorCode
import app.diagnostics.CoreErrorCode
import app.dialog2.DialogAction
import app.state.effects.Updater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.Logger
import app.store.MapState
import app.store.Store
import app.util.MxoException
import app.util.Result
import app.util.logException
import app.designtime.workspace.idSelector

/**
 * Deletes the capture activity with the given id and calls [onDeleted] once the deletion succeeded.
 */
internal fun CoroutineScope.deleteCaptureActivity(
    captureActivityId: String,
    onDeleted: () -> Unit
): Job = this.deleteCaptureActivityAsync(captureActivityId, onDeleted)

/**
 * Deletes the capture attribute with the given id and calls [onDeleted] once the deletion succeeded.
 */
internal fun CoroutineScope.deleteCaptureAttribute(
    captureAttributeId: String,
    onDeleted: () -> Unit
): Job = this.deleteCaptureAttributeAsync(captureAttributeId, onDeleted)

/**
 * Launches a child job in the receiver scope. A throw at any step skips the remaining steps and
 * lands in one of the catch blocks.
 */
private fun CoroutineScope.deleteCaptureActivityAsync(
    captureActivityId: String,
    onDeleted: () -> Unit
) = this.launch {
    val serviceLocator = ServiceLocator.instance
    // With no locator the store stays null, so neither the start action nor the closing action is
    // dispatched. A locator whose STORE entry is missing or not a Store falls back to
    // Store.Default.
    val store = if (serviceLocator == null) {
        null
    } else {
        (serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState>) ?: Store.Default
    }
    try {
        store?.dispatch(ActivityAction.ActivityActionStarted("deleteCaptureActivity"))
        val dataSourceLocator = ServiceLocator.instance
        // Null arises in two cases: there is no locator, or no data source is registered. Only the
        // second case is logged with ERROR_SERVICE_NOT_FOUND before both reach the elvis throw
        // below.
        val designtimeCaptureActivityDataSource = if (dataSourceLocator == null) {
            null
        } else {
            dataSourceLocator.designtimeCaptureActivityDataSource.also { dataSource ->
                if (dataSource == null) {
                    val logger = (dataSourceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger)
                        ?: Logger.Default
                    logger.log(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Updater::class.simpleName)
                }
            }
        } ?: throw MxoException(
            NullPointerException("designtimeCaptureActivityDataSource"),
            CaptureErrorCode.ERROR_DELETING_CAPTURE_ACTIVITY
        )
        // A null store, null state or null selected id all end here with the same error code, so
        // the delete is never attempted without a workspace id.
        val workspaceId = store?.state?.let { idSelector(it) }
            ?: throw MxoException(
                NullPointerException("Workspace Id"),
                CaptureErrorCode.ERROR_DELETING_CAPTURE_ACTIVITY
            )

        val captureActivityItem = CaptureActivityItem(
            workspaceId,
            CaptureActivity.idOf(captureActivityId)
        )
        // The delete runs on the IO dispatcher and its result is matched back on the launching
        // context. A Failure whose value is null is replaced by an MxoException carrying only the
        // activity error code.
        when (val captureActivityResult =
            withContext(Dispatchers.IO) { designtimeCaptureActivityDataSource.delete(captureActivityItem) }) {
            is Result.Failure -> throw captureActivityResult.value
                ?: MxoException(null, CaptureErrorCode.ERROR_DELETING_CAPTURE_ACTIVITY)
            is Result.Success -> {
                // Reached only for Success, so callers are never notified after a failed delete.
                onDeleted()
            }
        }
    } catch (exception: MxoException) {
        // The logger is looked up again here because the data-source branch creates one only when
        // the source is missing.
        val logger = ServiceLocator.instance?.let {
            it.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger
        } ?: Logger.Default
        logger.logException(exception)
        // Shows an error dialog built from the exception's system code.
        sendDeleteError(exception)
    } catch (t: Throwable) {
        // Any other throwable, including one thrown by onDeleted, ends here and is reported
        // without a system code.
        val logger = ServiceLocator.instance?.let {
            it.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger
        } ?: Logger.Default
        logger.logThrowable(t)
        sendThrowableError(t)
    } finally {
        // dispatch unlock
        val currentStore = store
        // This runs whether the deletion succeeded or failed, so ActivityActionFailed acts as the
        // unlock that pairs with ActivityActionStarted. It goes to the same store that received the
        // start action and is skipped when no locator existed at launch.
        currentStore?.dispatch(ActivityAction.ActivityActionFailed("deleteCaptureActivity"))
    }
}

/**
 * Mirrors the activity deletion step for step. It differs only in the data source, the item built
 * with AttributeValues.attribute, the attribute error code and the action name passed to the start
 * and closing actions.
 */
private fun CoroutineScope.deleteCaptureAttributeAsync(
    captureAttributeId: String,
    onDeleted: () -> Unit
) = this.launch {
    // keep reference to store so we can dispatch unlock at finally
    val serviceLocator = ServiceLocator.instance
    val store = if (serviceLocator == null) {
        null
    } else {
        (serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState>) ?: Store.Default
    }
    try {
        store?.dispatch(ActivityAction.ActivityActionStarted("deleteCaptureAttribute"))
        val dataSourceLocator = ServiceLocator.instance
        val designtimeCaptureAttributeDataSource = if (dataSourceLocator == null) {
            null
        } else {
            dataSourceLocator.designtimeCaptureAttributeDataSource.also { dataSource ->
                if (dataSource == null) {
                    val logger = (dataSourceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger)
                        ?: Logger.Default
                    logger.log(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Updater::class.simpleName)
                }
            }
        } ?: throw MxoException(
            NullPointerException("designtimeCaptureAttributeDataSource"),
            CaptureErrorCode.ERROR_DELETING_CAPTURE_ATTRIBUTE
        )
        val workspaceId = store?.state?.let { idSelector(it) }
            ?: throw MxoException(
                NullPointerException("Workspace Id"),
                CaptureErrorCode.ERROR_DELETING_CAPTURE_ATTRIBUTE
            )

        val captureAttributeItem = CaptureAttributeItem(
            workspaceId,
            AttributeValues.attribute(captureAttributeId)
        )
        // A Failure with a null value becomes an MxoException carrying only
        // ERROR_DELETING_CAPTURE_ATTRIBUTE.
        when (val captureAttributeResult =
            withContext(Dispatchers.IO) { designtimeCaptureAttributeDataSource.delete(captureAttributeItem) }) {
            is Result.Failure -> throw captureAttributeResult.value
                ?: MxoException(null, CaptureErrorCode.ERROR_DELETING_CAPTURE_ATTRIBUTE)
            is Result.Success -> {
                onDeleted()
            }
        }
    } catch (exception: MxoException) {
        val logger = ServiceLocator.instance?.let {
            it.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger
        } ?: Logger.Default
        logger.logException(exception)
        sendDeleteError(exception)
    } catch (t: Throwable) {
        val logger = ServiceLocator.instance?.let {
            it.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger
        } ?: Logger.Default
        logger.logThrowable(t)
        sendThrowableError(t)
    } finally {
        // dispatch unlock
        store?.dispatch(ActivityAction.ActivityActionFailed("deleteCaptureAttribute"))
    }
}

/**
 * Resolves the store anew rather than using the one captured at launch, so it dispatches to
 * Store.Default even when no locator exists. Any throw while dispatching is swallowed and the
 * function yields Unit, so reporting an error cannot raise a second exception out of the catch
 * block.
 */
private fun sendDeleteError(exception: MxoException): Any? = try {
    val store = ServiceLocator.instance?.let {
        it.locate(ServiceLocatorKeyState.STORE) as? Store<MapState>
    } ?: Store.Default
    // The dialog receives the exception's cause, not the exception itself, so the throwable it
    // gets may be null.
    store.dispatch(
        DialogAction.DialogShow(
            systemCode = exception.systemCode,
            throwable = exception.cause,
        )
    )
} catch (t: Throwable) {
    Unit
}

private fun sendThrowableError(t: Throwable): Any? = try {
    val store = ServiceLocator.instance?.let {
        it.locate(ServiceLocatorKeyState.STORE) as? Store<MapState>
    } ?: Store.Default
    // Unlike sendDeleteError, this passes the caught throwable itself and leaves systemCode null.
    store.dispatch(
        DialogAction.DialogShow(
            systemCode = null,
            throwable = t
        )
    )
} catch (dispatchError: Throwable) {
    // A failure to show the dialog is dropped without being logged.
    Unit
}
