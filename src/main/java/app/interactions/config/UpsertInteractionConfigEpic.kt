/*
 * Turns each upsert-configuration action into exactly one result action. It takes the design-time
 * data source as an updater, builds reference ids from the action's workspace, configuration id
 * and touchpoint, and calls upsert. A missing updater, an updater failure, a null success value or
 * a thrown exception each becomes UpsertInteractionConfigurationFailure. A non-null success
 * dispatches Idle to the store and emits ResetInteractions, and all of this work runs on the io
 * dispatcher.
 */
package app.interactions.config

import app.diagnostics.CoreErrorCode
import app.diagnostics.ErrorCode2
import app.dispatchers.DispatcherProvider
import app.interaction2.InteractionConfiguration
import app.interaction2.ReferenceIds
import app.logging2.Logger2
import app.state.effects.Updater
import app.epic.Epic
import app.store.MapState
import app.store.Store
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import com.zalbetia.mxo.internal.services.designtimeInteractionConfigurationDataSource
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * Side effect used to create and update interaction configurations
 */
fun upsertInteractionConfigEpic(epicDispatchers: DispatcherProvider): Epic<MapState> =
    Epic { serviceLocator, actions, _ ->
        actions.filterIsInstance<InteractionConfigurationAction.UpsertInteractionConfiguration>()
            .map { action ->
                val updater: Updater<InteractionConfiguration?, ReferenceIds>? =
                    serviceLocator.designtimeInteractionConfigurationDataSource

                // Without a data source no upsert can run, so the missing service is logged at
                // debug level and a failure with the generic code is emitted instead of throwing.
                if (updater == null) {
                    val logger =
                        serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                            ?: Logger2.DEFAULT
                    logger.d(
                        CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
                        null,
                        Updater::class.simpleName
                    )
                    // return@map makes this failure the mapped value for the current action and
                    // skips the rest of the block.
                    return@map InteractionConfigurationAction.UpsertInteractionConfigurationFailure(
                        ErrorCode2.ERROR_UPSERTING_INTERACTION_CONFIGURATION
                    )
                }
                // interactionId is taken from the configuration's own id, so upserting the same
                // configuration again targets the same reference.
                val referenceIds =
                    ReferenceIds(action.workspaceId, interactionId = action.configuration.id, touchpointId = action.touchPointId)
                // A Failure keeps the updater's system code and cause when present; resultCode is
                // that code's number, or null when no code came back.
                when (val result = updater.upsert(referenceIds, action.configuration)) {
                    is Result.Failure -> InteractionConfigurationAction.UpsertInteractionConfigurationFailure(
                        systemCode = result.value?.systemCode
                            ?: ErrorCode2.ERROR_UPSERTING_INTERACTION_CONFIGURATION,
                        throwable = result.value?.cause,
                        resultCode = result.value?.systemCode?.number
                    )

                    is Result.Success -> {
                        // A Success whose value is null is treated as a failure with the generic
                        // code.
                        result.value?.let {
                            val store: Store<MapState> =
                                ServiceLocator.getInstance()?.locate(ServiceLocatorKeyState.STORE) as? Store<MapState>
                                    ?: Store.DEFAULT
                            // Idle goes straight to the store found through the global
                            // ServiceLocator instance (or Store.DEFAULT), before ResetInteractions
                            // is emitted as this action's result.
                            store.dispatch(InteractionConfigurationAction.Idle)
                            InteractionConfigurationAction.ResetInteractions
                        }
                            ?: InteractionConfigurationAction.UpsertInteractionConfigurationFailure(
                                ErrorCode2.ERROR_UPSERTING_INTERACTION_CONFIGURATION
                            )
                    }
                }
            }
            .catch { throwable ->
                val logger =
                    serviceLocator?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                        ?: Logger2.DEFAULT
                // After an exception the upstream flow stops, so this block logs the throwable and
                // emits one final failure that carries it.
                logger.logError(throwable)

                emit(
                    InteractionConfigurationAction.UpsertInteractionConfigurationFailure(
                        ErrorCode2.ERROR_UPSERTING_INTERACTION_CONFIGURATION,
                        throwable
                    )
                )
            }
            .flowOn(epicDispatchers.io)
    }
