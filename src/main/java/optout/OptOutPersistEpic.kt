package optout

import app.diagnostics.CoreErrorCode
import app.diagnostics.UrlLogEvent
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.logging2.Logger2
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyOptOut
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import optout.OptOutEvent.OptOutIdle
import optout.OptOutEvent.OptOutPersistFailure
import optout.OptOutEvent.OptOutUpdate

/**
 * Creates the epic that persists opt out configuration updates through [OptOutService].
 */
fun createOptOutPersistEpic(epicDispatchers: DispatcherProvider): Epic<MapState> =
    Epic { serviceLocator, actions, _ ->
        optOutPersistEpic(epicDispatchers, serviceLocator, actions)
    }

/** Handle [Action]s that may lead to setting the provided opt out configuration */
private fun optOutPersistEpic(
    epicDispatchers: DispatcherProvider,
    locator: ServiceLocator,
    actions: Flow<Any>
): Flow<Any> {
    // flowOn below applies to every step above it, so the service calls and the catch handler run
    // on the io dispatcher.
    return actions
        .filterIsInstance<OptOutUpdate>()
        .map { action -> action.optOutConfiguration }
        .mapNotNull {
            // The service is looked up on each update rather than once, so one registered after
            // the epic starts is still found.
            val service = locator.locate(ServiceLocatorKeyOptOut.OPT_OUT) as? OptOutService

            if (service == null) {
                // Log the missing service; nothing is emitted for this update
                val logger = locator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                    ?: Logger2.DEFAULT

                logger.reportError(
                    CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
                    null,
                    OptOutService::class.simpleName
                )

                null

            } else {
                // If setOptOut throws, the city/country setting is not attempted and the exception
                // is logged and reported as a failure event for this update only.
                try {
                    service.setOptOut(it.isOptOut)
                    service.setOptOutCityCountryDetection(it.isOptOutCityCountryDetection)
                } catch (t: Exception) {
                    if (t is CancellationException) throw t
                    val logger = locator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                        ?: Logger2.DEFAULT
                    logger.error(t)
                    return@mapNotNull OptOutPersistFailure(UrlLogEvent.SAVE_OPT_OUT_FAILURE, t)
                }

                // Return the idle event upon completion
                OptOutIdle
            }
        }
        .catch<OptOutEvent> { t ->
            // The persisted setting failed so log that error and dispatch the failure event
            // so that the reducer can reset the isPersistingOptOut state variable.
            val logger = locator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                ?: Logger2.DEFAULT

            logger.error(t)
            // The failure carries the thrown exception so the reducer can store it as
            // persistOptOutError.
            emit(OptOutPersistFailure(UrlLogEvent.SAVE_OPT_OUT_FAILURE, t))
        }
        .flowOn(epicDispatchers.io)
}
