package app.config

import app.diagnostics.TouchpointErrorCode
import app.store.MapState
import app.thunk.ThunkAction
import app.util.MxoException
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyInteractionMap
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime

// Services dropped on a configuration change; the HTTP clients stay registered
private val servicesToUnregister: Set<ServiceLocator.Key> =
    linkedSetOf<ServiceLocator.Key>().apply {
        addAll(ServiceLocatorKeyRuntime.values())
        addAll(
            ServiceLocatorKeyInteractionMap
                .values()
                .filter { it != ServiceLocatorKeyInteractionMap.INTERACTION_MAP_HTTP_CLIENT }
        )
        addAll(
            ServiceLocatorKeyDesignTime
                .values()
                .filter {
                    it !in listOf(
                        ServiceLocatorKeyDesignTime.DESIGNTIME_HTTP_CLIENT,
                        ServiceLocatorKeyDesignTime.DESIGNTIME_AUTHORIZATION_HTTP_CLIENT
                    )
                }
        )
    }

fun createUpdater(configuration: Configuration?): ThunkAction<MapState>? {
    return ThunkAction { serviceLocator, dispatch, getState ->
        try {
            // Services are dropped before the new configuration is dispatched, so none built from
            // the old one stays registered.
            serviceLocator.unregister(servicesToUnregister)
            // A null configuration is dispatched as a default Configuration.
            dispatch(StoreAction.ConfigurationUpdate(configuration ?: Configuration())).also {
                // The SDK starts with this configuration: the tid of its host and site key is loaded.
                dispatch(StoreAction.Init(configuration ?: Configuration()))
                // State is read after the dispatch, so the selectors see the new configuration.
                val state = getState()
                val role = userType(state)
                val runtimeReadyValue = runtimeReady(state)

                // Admins fall back to design time off, everyone else runs in runtime mode
                if (role == UserRole.ADMIN) {
                    // An admin already in a design-time mode keeps it only while runtime is ready.
                    if (runtimeMode(state) == SdkMode.RUNTIME || !runtimeReadyValue) {
                        dispatch(SdkModeAction.SdkModeChange(SdkMode.DESIGN_TIME_OFF))
                    }
                } else {
                    dispatch(SdkModeAction.SdkModeChange(SdkMode.RUNTIME))
                }
                // The configuration and the mode it sets are in the store.
                dispatch(StoreAction.ConfigUpdated)
            }
        } catch (e: Exception) {
            // Any failure, including from the dispatches, is rethrown with the
            // configuration-update error code.
            throw MxoException(e, TouchpointErrorCode.ERROR_UPDATING_CONFIGURATION)
        }
    }
}
