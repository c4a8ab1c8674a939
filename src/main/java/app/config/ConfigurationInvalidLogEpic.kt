/*
 * Watches store actions for configuration updates and logs why the configuration cannot be used.
 * It only does this when runtime settings are not ready and the user role is USER. After each
 * update it reads the current state through getState and emits one NoOp, so its only effects are
 * log calls. Any exception is logged through the same logger, and then the flow completes.
 */
package app.config

import app.dispatchers.DispatcherProvider
import app.diagnostics.TouchpointErrorCode
import app.epic.Epic
import app.epic.EpicOutput
import app.logging2.Logger2
import xb.GetState
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

internal fun configurationInvalidLogEpic(coroutineDispatchers: DispatcherProvider): Epic<MapState> =
    Epic { serviceLocator, actions, getState ->
        createInvalidLogFlow(coroutineDispatchers, serviceLocator, actions, getState)
    }

// Logs why the configuration is unusable whenever a configuration update arrives for a user-mode SDK.
private fun createInvalidLogFlow(
    coroutineDispatchers: DispatcherProvider,
    serviceLocator: ServiceLocator,
    actions: Flow<*>,
    getState: GetState<MapState>
): Flow<EpicOutput> {
    val effects = actions
        .filterIsInstance<StoreAction.ConfigurationUpdate>()
        .onEach {
            // The logger is looked up again for each action. Any result that is not a Logger2
            // falls back to Logger2.NONE.
            val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NONE
            val state = getState()
            if (!ConfigSelectors.runtimeReady(state) && ConfigSelectors.userType(state) == UserRole.USER) {
                // Design-time readiness picks the code: if design-time settings are ready,
                // MISSING_PARAMETERS is logged; otherwise INVALID_CONFIGURATION is.
                if (ConfigSelectors.designTimeReady(state)) {
                    logger.log(TouchpointErrorCode.MISSING_PARAMETERS)
                } else {
                    logger.log(TouchpointErrorCode.INVALID_CONFIGURATION)
                }
                // The settings are passed inside a lambda, so their string is built only when
                // logLazy invokes it.
                logger.logLazy { "${ConfigSelectors.settings(state)}" }
            }
        }
        .catch { cause ->
            val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NONE
            logger.logError(cause)
        }

    // Every update becomes one NoOp, whether it logged or not. flowOn moves the reads and logging
    // above it onto the default dispatcher.
    return effects
        .map { EpicOutput.NoOp }
        .flowOn(coroutineDispatchers.default)
}
