/*
 * Turns NoChange actions into SSL patch attempts, run on the IO dispatcher. For each NoChange it
 * looks up the SslUpdater in the service locator. It emits nothing when the store already marks
 * SSL as updated or no updater is found. Otherwise it maps the updater's result to Success or
 * Failure, which the security reducer then records. Any exception in the flow is logged and turned
 * into one Failure.
 */
package security.ssl

import app.dispatchers.DispatcherProvider
import app.diagnostics.CoreErrorCode
import app.epic.Epic
import xb.GetState
import app.logging2.Logger2
import app.store.MapState
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeySecurity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapNotNull
import security.ssl.SecurityAction.Failure
import security.ssl.SecurityAction.NoChange
import security.ssl.SecurityAction.Success

/* This [Epic] patches SSL through the [SslUpdater] on a [NoChange] action, unless SSL is already updated
 */
fun securityUpdateSSLEpic(epicDispatchers: DispatcherProvider): Epic<MapState> = Epic { serviceLocator, actions, getState ->
    createEpic(epicDispatchers, serviceLocator, actions, getState)
}

private fun createEpic(
    epicDispatchers: DispatcherProvider,
    serviceLocator: ServiceLocator,
    actions: Flow<Any>,
    getState: GetState<MapState>
): Flow<Any> {
    return actions.filterIsInstance<NoChange>().mapNotNull {
        val updater = serviceLocator.locate(ServiceLocatorKeySecurity.SECURITY) as? SslUpdater
        // A missing updater is logged with its class name before the check below drops the action.
        if (updater == null) {
            (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP).error(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, SslUpdater::class.simpleName)
        }

        // mapNotNull discards the null, so no action is emitted in either case.
        if (sslUpdatedSelector(getState()) || updater == null) {
            null
        } else {
            // The updater's result is what gets recorded.
            if (updater.updateSsl() is Result.Success) Success else Failure
        }
    }.catch { error ->
        (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP).error(error)
        // After catch emits this Failure the flow completes, so no further actions are handled.
        emit(Failure)
    }.flowOn(epicDispatchers.io)
}
