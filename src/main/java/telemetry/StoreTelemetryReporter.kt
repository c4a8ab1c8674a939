/*
 * Forwards framework details given to report to the store as a TelemetryUpdateFramework action,
 * with null fields sent as empty strings; the telemetry reducer then keeps them for the request
 * header. Null data is ignored, and any Throwable is logged instead of reaching the caller.
 */
package telemetry

import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import app.logging2.Logger2
import app.store.Store

object StoreTelemetryReporter : TelemetryReporter {

    override fun report(data: TelemetryReporter.TelemetryData?) {
        try {
            if (data == null) return
            // Without a locator or a registered Store, Store.default receives the action.
            val store = ServiceLocator.getInstance()?.locate(ServiceLocatorKeyState.STORE) as? Store<*> ?: Store.default
            store.dispatch(
                TelemetryUpdate.TelemetryUpdateFramework(
                    framework = data.name ?: "",
                    frameworkVersion = data.version ?: "",
                    frameworkSdkVersion = data.sdkVersion ?: ""
                )
            )
        } catch (throwable: Throwable) {
            (ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT_LOGGER).error(throwable)
        }
    }
}
