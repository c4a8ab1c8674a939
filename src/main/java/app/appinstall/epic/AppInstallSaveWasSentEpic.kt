/*
 * Records that the app install was sent. For each SendSuccess result it reads the stored record
 * for that thinstance and site key, marks it sent, and writes it back through an updater found in
 * the service locator. The flow emits only NoOp outputs and runs on the IO dispatcher. On any
 * exception it logs the error and the flow completes.
 */
package app.appinstall.epic

import app.diagnostics.AppInstallError
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.epic.EpicOutput
import app.logging2.Logger2
import app.state.effects.Updater
import app.store.MapState
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

internal fun appInstallSaveWasSentEpic(
    epicDispatchers: DispatcherProvider,
) = Epic<MapState> { serviceLocator, actions, _ ->
    actions
        .filterIsInstance<AppInstallResult.SendSuccess>()
        .onEach { action ->
            val dataSourceKey = AppInstallDataSourceKey(
                thinstance = action.thinstance,
                siteKey = action.siteKey,
            )

            // If the locator returns nothing or another type, the cast yields null, and the later
            // read and write are skipped.
            @Suppress("UNCHECKED_CAST")
            val writablePresenceDataSource =
                serviceLocator.locate(ServiceLocatorKeyRuntime.RUNTIME_APP_INSTALL_DATA_WRITABLE_DATASOURCE) as? Updater<AppInstallData, AppInstallDataSourceKey>

            // Only a Success result is used. Any other result, or a null updater, leaves
            // currentData null.
            val currentData = (
                writablePresenceDataSource?.retrieve(dataSourceKey) as? Result.Success
                )?.value

            // Copying keeps the record's other stored fields. With no stored record, a fresh one
            // is written that sets only wasSent.
            val newData = currentData?.copy(wasSent = true) ?: AppInstallData(wasSent = true)

            writablePresenceDataSource?.upsert(dataSourceKey, newData)
        }
        .map { EpicOutput.NoOp }
        .catch {
            // The fallback to the companion logger means the error is still logged when no logger
            // is registered.
            val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion
            logger.error(AppInstallError.APP_INSTALL_ERROR_SAVING_WAS_SENT, it)
        }
        .flowOn(epicDispatchers.io)
}
