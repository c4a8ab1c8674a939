/*
 * Turns each idle device-information action into a fetch result. The Android context is looked up
 * from the service locator, and device details are collected using the pending flag read from the
 * current store state. A success or failure action is then emitted back. Any exception thrown
 * upstream is logged and turned into a failure action that carries the throwable, and the upstream
 * work runs on the default dispatcher.
 */
package app.device

import android.content.Context
import app.diagnostics.DeviceInfoLog
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import xb.GetState
import app.logging2.Logger2
import optout.anyPendingSelector
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPhoneConfiguration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

internal fun deviceInformationEpic(epicDispatchers: DispatcherProvider): Epic<MapState> = Epic { serviceLocator, actions, getState ->
    buildEpicFlow(epicDispatchers, serviceLocator, actions, getState)
}

private fun buildEpicFlow(
    epicDispatchers: DispatcherProvider,
    serviceLocator: ServiceLocator,
    actions: Flow<Any>,
    getState: GetState<MapState>
): Flow<DeviceInformationAction> = actions
    .filterIsInstance<DeviceInformationAction.DeviceInformationIdle>()
    .map {
        // State is read once per idle action. If the locator holds no Context under the key, or
        // collection yields null, the chain falls through to a failure tagged
        // DEVICE_INFO_CONTEXT_NULL instead of throwing.
        getState().let { state ->
            (serviceLocator.locate(ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_CONTEXT) as? Context)
                ?.let { context -> collectDeviceInfo(context, anyPendingSelector.invoke(state)) }
                ?.let { deviceInformation -> DeviceInformationAction.DeviceInformationFetchSuccess(deviceInformation) }
                ?: DeviceInformationAction.DeviceInformationFetchFailure(systemCode = DeviceInfoLog.DEVICE_INFO_CONTEXT_NULL)
        }
    }
    .catch { throwable ->
        emit(
            DeviceInformationAction.DeviceInformationFetchFailure(
                DeviceInfoLog.ERROR_RETRIEVING_DEVICE_INFO,
                throwable
            )
                .also {
                    (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                        ?: Logger2.fallbackLogger)
                        .logError(throwable)
                }
        )
    }
    .flowOn(epicDispatchers.default)
