/*
 * Builds a thunk that zips the log directory into the activity's external cache and offers the
 * archive through the system share chooser. The thunk returns a cold flow whose body reads state,
 * zips, grants URI access, starts the chooser and emits a single result. Activity actions are
 * dispatched around collection, errors are logged and rethrown, and everything upstream of flowOn
 * runs on the IO dispatcher.
 */
package adminconfig.epics

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import app.designtime.interaction.CaptureStrings
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.store.Dispatcher
import app.store.MapState
import app.thunk.ThunkAction
import app.util.zipDirectory
import activitylifecycle.activitySelector
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import designtime.loading.ActivityAction
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

internal fun adminConfigShareLogFiles(): ThunkAction<MapState> = ThunkAction { serviceLocator, dispatcher, getState ->
    shareLogFilesFlow(serviceLocator, dispatcher, getState)
}

private fun shareLogFilesFlow(
    serviceLocator: ServiceLocator,
    dispatcher: Dispatcher,
    getState: () -> MapState
): Flow<Boolean?> {

    // Tags both the started and the failed activity action.
    val actionType = "adminConfigShareLogFiles"

    val flow = flow {
        // State is read when the flow is collected, not when the thunk is created.
        val state = getState()
        val activity = activitySelector(state)
        val logCacheDir = activity?.externalCacheDir

        val can = activity != null && logCacheDir != null
        // Emits true when shared, null when the zip could not be read, false without an activity or cache dir
        val did = if (can) {
            // Writes the archive as log.zip under the cache dir; the non-null assertion relies on
            // the can check above.
            val zippedLogsFile = logFile(state).zipDirectory(File(logCacheDir!!, "log.zip"))

            if (zippedLogsFile.exists() && zippedLogsFile.canRead()) {
                // The authority is the app's package name plus .fileProvider, so it must match the
                // provider declared for this app.
                val fileUri = FileProvider.getUriForFile(
                    activity!!,
                    activity.applicationContext.packageName + ".fileProvider",
                    zippedLogsFile
                )

                // The read flag on the intent lets the chosen target open the stream.
                val shareIntent = ShareCompat.IntentBuilder(activity)
                    .setStream(fileUri)
                    .setType("application/zip")
                    .intent
                    .setAction(Intent.ACTION_SEND)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                val shareIntentChooser = Intent.createChooser(
                    shareIntent,
                    activity.getString(CaptureStrings.shareLogFilesTitle)
                )

                // From Android 13 (TIRAMISU) the ResolveInfoFlags overload is used, and earlier
                // releases take the int flag.
                val resInfoList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.packageManager.queryIntentActivities(
                        shareIntentChooser,
                        PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong())
                    )
                } else {
                    activity.packageManager.queryIntentActivities(
                        shareIntentChooser,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )
                }

                // Each package resolved for the chooser intent gets explicit read and write access
                // to the URI, on top of the read flag the intent carries.
                for (resolveInfo in resInfoList) {
                    activity.grantUriPermission(
                        resolveInfo.activityInfo.packageName,
                        fileUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                }

                activity.startActivity(shareIntentChooser)
                true
            } else null
        } else false

        emit(did)
    }
        .onStart { dispatcher(ActivityAction.ActivityActionStarted(actionType)) }
        .onCompletion { dispatcher(ActivityAction.ActivityActionFailed(actionType)) }
        .catch { throwable ->
            val logger = serviceLocator?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
            // Uses the located logger, or the Logger2 companion when none is registered, then
            // rethrows so the collector still sees the failure.
            logger.error(throwable)
            throw throwable
        }

    val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider

    // flowOn also moves the onStart, onCompletion and catch steps onto io, since they sit upstream
    // of it; the DispatcherProvider companion is the fallback.
    return flow.flowOn((dispatchers ?: DispatcherProvider).io)
}
