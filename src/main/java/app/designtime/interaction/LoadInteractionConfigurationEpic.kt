/*
 * Turns each FetchAllInteractionConfigurations action into one result action by fetching the
 * stored interaction configurations for the action's workspace and touchpoint, plus the names of
 * interactions visible on the current screen. Each visible name is matched against a configuration
 * path. A match is re-read by its id, a miss is created with an upsert, and the collected list is
 * sent as FetchAllSuccess. Any failed call ends that action with FetchAllFailure instead. A thrown
 * exception is logged and turned into a failure plus actions that switch design time off, clear
 * the access token and hide the preview panel.
 */
package app.designtime.interaction

import activitylifecycle.activitySelector
import app.auth.AuthAction
import app.config.SdkMode
import app.config.SdkModeAction
import app.config.Touchpoint
import app.designtime.workspace.Workspace
import app.diagnostics.CoreErrorCode
import app.diagnostics.ErrorCode2
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.interaction.util.OverlapAnalyzer
import app.interaction2.InteractionConfiguration
import app.interaction2.ReferenceIds
import app.interactions.config.InteractionConfigurationAction.FetchAllFailure
import app.interactions.config.InteractionConfigurationAction.FetchAllInteractionConfigurations
import app.interactions.config.InteractionConfigurationAction.FetchAllSuccess
import app.logging2.Logger2
import app.preview.PreviewPanelVisibilityAction
import app.state.effects.Retriever
import app.store.MapState
import app.util.Result.Failure
import app.util.Result.Success
import com.zalbetia.mxo.internal.legacy.ActivityLifecycleTracker
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyLegacy.LEGACY_MXO_CONTEXT
import com.zalbetia.mxo.internal.services.designtimeInteractionConfigurationDataSource
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlin.random.Random

/**
 * Adapts the epic function to the Epic interface, passing the service locator, action stream and
 * state getter through unchanged.
 */
fun createEpic(epicDispatchers: DispatcherProvider): Epic<MapState> =
    Epic<MapState> { serviceLocator, actions, state ->
        loadInteractionConfigurationEpic(epicDispatchers, serviceLocator, actions, state)
    }

/**
 * The map lambda leaves early with return@map on every failure, so each matching input action
 * yields exactly one success or failure action unless an exception is thrown.
 */
@Suppress("LongParameterList")
private fun loadInteractionConfigurationEpic(
    epicDispatchers: DispatcherProvider,
    serviceLocator: ServiceLocator,
    actions: Flow<Any>,
    state: () -> MapState,
): Flow<Any> =
    actions
        .filterIsInstance<FetchAllInteractionConfigurations>()
        .map<FetchAllInteractionConfigurations, Any> { action ->
            val interactionConfigurationRepository =
                serviceLocator.designtimeInteractionConfigurationDataSource
            // Without a data source nothing is fetched; the missing service is logged and the
            // action fails with the generic fetch error code.
            if (interactionConfigurationRepository == null) {
                (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion)
                    .error(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Retriever::class.simpleName)
                return@map FetchAllFailure(
                    ErrorCode2.ERROR_FETCHING_INTERACTION_CONFIGURATION,
                )
            }
            val workspaceId = action.workspaceId.toString()
            val touchpointId = action.touchPointId.toString()

            // coroutineScope returns only after its async child completes, so the retrieval on the
            // io dispatcher has finished before the on-screen lookup begins, and the await below
            // returns at once.
            val fetchInteractionPartialConfigurations =
                coroutineScope {
                    async(epicDispatchers.io) {
                        interactionConfigurationRepository.retrieveAll(
                            ReferenceIds(
                                workspaceId = Workspace.fromString(workspaceId),
                                touchpointId = Touchpoint.toId(touchpointId),
                            ),
                        )
                    }
                }
            val findOnScreenInteractions =
                coroutineScope {
                    async {
                        val activityTracker =
                            ServiceLocator.getInstance()?.locate(LEGACY_MXO_CONTEXT) as? ActivityLifecycleTracker
                        val delegate = activityTracker?.currentDelegate
                        // state() is read here, so the activity reflects the store at lookup time,
                        // not at the time the action was sent.
                        val activity = activitySelector(state())

                        OverlapAnalyzer.collectVisibleNames(activity, delegate)
                    }
                }

            val fetchConfigs = fetchInteractionPartialConfigurations.await()
            // On failure the result's systemCode is used when present, else the generic fetch
            // code. A success whose value is null is treated below as an empty list.
            val result =
                when (fetchConfigs) {
                    is Failure -> return@map FetchAllFailure(
                        systemCode = fetchConfigs.value?.systemCode ?: ErrorCode2.ERROR_FETCHING_INTERACTION_CONFIGURATION,
                        throwable = fetchConfigs.value?.cause,
                        resultCode = fetchConfigs.value?.systemCode?.number,
                    )
                    is Success -> fetchConfigs.value
                }
            // augmented gets one entry per visible name, in visible order; fetched configurations
            // whose path matches no visible name are left out. Example: fetched A with path "a"
            // and B without a path, visible "a" and "c": A is re-read by id, "c" is upserted, and
            // the success carries both.
            val augmented = mutableListOf<InteractionConfiguration>()
            // The fixed seed makes the generated keys follow the same sequence on each action.
            val random = Random(100)
            val onScreenInteractions = findOnScreenInteractions.await()

            // Configurations without a path get a random key, so they never match an on-screen id.
            val configMap =
                (result ?: emptyList()).associateBy {
                    // associateBy keeps only the last configuration for a repeated key, so of two
                    // configurations with the same path only one can be matched.
                    it?.path?.toASCIIString() ?: random.nextInt().toString()
                }

            // Create a configuration for every on-screen interaction that has none yet and
            // fetch the existing ones by id.
            for (onScreenInteractionId in onScreenInteractions) {
                // Visible names are compared with the path's ASCII string form, so both must be
                // spelled the same way to match.
                val existingConfig = configMap[onScreenInteractionId]

                if (existingConfig == null) {
                    val workspaceIdEntity = Workspace.fromString(workspaceId)
                    val touchPointIdEntity = Touchpoint.toId(touchpointId)
                    val referenceIds =
                        ReferenceIds(workspaceId = workspaceIdEntity, touchpointId = touchPointIdEntity)
                    // The new configuration uses the visible name as both its name and its path.
                    val newConfig =
                        InteractionConfiguration.newBuilder()
                            .setName(onScreenInteractionId)
                            .setPath(onScreenInteractionId).build()

                    // Upserts run one at a time in the loop; the first failure returns at once and
                    // the remaining visible names are not handled.
                    val upsertConfig = interactionConfigurationRepository.upsert(referenceIds, newConfig)

                    if (upsertConfig is Failure) {
                        return@map FetchAllFailure(
                            systemCode = upsertConfig.value?.systemCode ?: ErrorCode2.ERROR_UPSERTING_INTERACTION_CONFIGURATION,
                            throwable = upsertConfig.value?.cause,
                            resultCode = upsertConfig.value?.systemCode?.number,
                        )
                    }
                    // A success without a value counts as an upsert failure.
                    if (upsertConfig is Success) {
                        val successResultValue =
                            upsertConfig.value
                                ?: return@map FetchAllFailure(ErrorCode2.ERROR_UPSERTING_INTERACTION_CONFIGURATION)
                        augmented.add(successResultValue)
                    }
                } else {
                    // The lookup uses the workspace and the configuration's id only; no touchpoint
                    // is passed here.
                    val referenceIds =
                        ReferenceIds(
                            workspaceId = Workspace.fromString(workspaceId),
                            interactionId = existingConfig.id,
                        )

                    val fetch = interactionConfigurationRepository.retrieve(referenceIds)

                    if (fetch is Failure) {
                        return@map FetchAllFailure(
                            systemCode = fetch.value?.systemCode ?: ErrorCode2.ERROR_FETCHING_INTERACTION_CONFIGURATION,
                            throwable = fetch.value?.cause,
                            resultCode = fetch.value?.systemCode?.number,
                        )
                    }
                    if (fetch is Success) {
                        val successResultValue =
                            fetch.value
                                ?: return@map FetchAllFailure(ErrorCode2.ERROR_FETCHING_INTERACTION_CONFIGURATION)
                        augmented.add(successResultValue)
                    }
                }
            }

            return@map FetchAllSuccess(augmented)
        }.catch { throwable ->
            // On failure, report it and switch design time off.
            val logger =
                serviceLocator?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion
            // catch handles exceptions thrown upstream, including inside map. After it the
            // upstream flow is finished, so this epic reacts to no later FetchAll actions. It
            // emits the failure first, then the mode, token and preview actions in this order.
            logger.log(throwable)
            emit(FetchAllFailure(ErrorCode2.ERROR_FETCHING_INTERACTION_CONFIGURATION, throwable))
            emit(SdkModeAction.SdkModeChange(SdkMode.DESIGN_TIME_OFF))
            emit(AuthAction.UpdateAuthenticationAccessToken(null))
            emit(PreviewPanelVisibilityAction.Hide)
        }.flowOn(epicDispatchers.io)
