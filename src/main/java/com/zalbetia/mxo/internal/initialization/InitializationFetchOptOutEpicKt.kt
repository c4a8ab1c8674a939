package com.zalbetia.mxo.internal.initialization

import app.diagnostics.UrlLogEvent
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.logging2.Logger2
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyOptOut
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.transform
import optout.OptOutEvent
import optout.OptOutService
import optout.failedSelector
import optout.pendingSelector
import optout.savedSelector

/**
 * Opt out fetch epic implementation.
 *
 * @param epicDispatchers The dispatchers the epic runs on.
 */
internal fun initializationFetchOptOutEpic(epicDispatchers: DispatcherProvider): Epic<MapState> {
    return Epic { serviceLocator, actions, getState ->
        actions
            .filterActions()
            .optOutEpic(getState, serviceLocator)
            .catch {
                // The logger is only looked up on failure; a missing locator or logger falls back
                // to Logger2.FALLBACK.
                val logger = serviceLocator?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                    ?: Logger2.FALLBACK

                // Log the exception details then emit a failure event.
                logger.logThrowable(it)
                // Once catch emits, the upstream flow has ended, so later Stop actions are no
                // longer handled.
                emit(
                    OptOutEvent.OptOutFetchFailure(
                        UrlLogEvent.LOAD_OPT_OUT_FAILURE,
                        it
                    )
                )
            }
            .flowOn(epicDispatchers.io)
    }
}

/**
 * Filters actions flow to that we only return and operate on actions we care about. All others
 * are dropped on the floor.
 */
private fun Flow<Any>.filterActions(): Flow<Any> {
    // Only Stop actions reach the fetch; Start and every other action are dropped.
    return transform { value ->

        when (value) {
            is InitializationAction.Stop -> emit(value)
            else -> {
                // No op.
            }
        }
    }
}

/**
 * Fetches opt out and/or city country detection status.
 *
 * @param getState Pass in a state getter to get the latest state from the store, if needed.
 * @param serviceLocator The service locator to fetch the opt out service from.
 */
private fun Flow<Any>.optOutEpic(
    getState: () -> MapState,
    serviceLocator: ServiceLocator?
): Flow<Any> {
    return transform {
        // State is read once per Stop action, at the time that action arrives.
        val state = getState()

        // Unless pending, take the values from the state and fall back to the opt out service
        // for those the state does not hold.
        if (!pendingSelector(state)) {
            val hasOptedOut = savedSelector(state)
            val hasCityCountryDetectionOptedOut = failedSelector(state)
            // Without a locator or a registered service, both fetch results are null, so each flag
            // ends up false.
            val configurationService =
                serviceLocator?.locate(ServiceLocatorKeyOptOut.OPT_OUT) as? OptOutService

            // Both service fetches run whenever the state is not pending, even if the state
            // already holds both values.
            val fetchOptOutCityCountryDetectionResult =
                configurationService?.fetchOptOutCityCountryDetection()
            val fetchOptOutResult = configurationService?.fetchOptOut()

            emit(
                OptOutEvent.OptOutFetchSuccess(
                    hasOptedOut ?: fetchOptOutResult ?: false,
                    hasCityCountryDetectionOptedOut ?: fetchOptOutCityCountryDetectionResult ?: false
                )
            )
        }
    }
}
