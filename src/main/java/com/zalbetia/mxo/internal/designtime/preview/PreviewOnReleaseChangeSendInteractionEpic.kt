/*
 * Turns each successful releases load into interaction-send actions, but only while the app is in
 * preview mode and interaction tracking is not disabled. For each ReleasesLoadSuccess, it reads
 * the current state. It takes the current activity and any views from a ViewTagStore located
 * through the service locator, and gets visible names from OverlapAnalyzer. It then emits one
 * InteractionSend per name, with the name parsed as a URI. Exceptions from upstream are logged and
 * end the stream, and the work runs on the default dispatcher.
 */
package com.zalbetia.mxo.internal.designtime.preview

import android.annotation.SuppressLint
import android.app.Activity
import app.config.inPreviewMode
import app.config.interactionTrackingDisabledSelector
import app.config.ReleasesLoadResult.ReleasesLoadSuccess
import app.dispatchers.DispatcherProvider
import app.diagnostics.CoreErrorCode
import app.interaction.exchange.Interaction
import app.interaction.exchange.InteractionSendEvent.InteractionSend
import app.interaction.exchange.ViewTagStore
import app.interaction.util.OverlapAnalyzer
import app.logging2.Logger2
import app.store.MapState
import activitylifecycle.activitySelector
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyLegacy
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import app.epic.Epic
import java.net.URI

@SuppressLint("VisibleForTests")
fun previewSdkModeChangeSendInteractionEpic(coroutineDispatchers: DispatcherProvider): Epic<MapState> =
    Epic { clientDeps, actions, getState ->
        actions.filterIsInstance<ReleasesLoadSuccess>()
            .flatMapMerge(1) {
                flow {
                    // State is read when each load is processed, not when the epic starts, so mode
                    // and tracking flags reflect the latest store.
                    val state = getState()
                    if (inPreviewMode(
                            state
                        ) &&
                        !interactionTrackingDisabledSelector(
                            state
                        )
                    ) {
                        // The selected activity may be null; it is passed to OverlapAnalyzer as
                        // is.
                        val activity = activitySelector(
                            state
                        ) as Activity?

                        val lifecycleTracker: ViewTagStore? =
                            clientDeps.locate(ServiceLocatorKeyLegacy.LEGACY_MXO_CONTEXT) as? ViewTagStore
                                ?: run {
                                    // With no ViewTagStore, the miss is logged, through a no-op
                                    // logger if none is registered, and processing continues with
                                    // null views.
                                    val logger = clientDeps.locate(
                                        ServiceLocatorKeyCommon.COMMON_LOGGER
                                    ) as? Logger2
                                        ?: Logger2.NOOP

                                    logger.d(
                                        CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
                                        null,
                                        ViewTagStore::class.simpleName
                                    )
                                    null
                                }

                        val visibleActivities = OverlapAnalyzer.collectVisibleNames(
                            activity,
                            lifecycleTracker?.getViews()
                        )

                        val interactions: List<InteractionSend> = visibleActivities.map {
                            // A name that is not a valid URI makes the URI constructor throw,
                            // which reaches the catch below.
                            InteractionSend(
                                Interaction(
                                    URI(it)
                                )
                            )
                        }

                        // Emission starts only after every name is converted, so one bad name
                        // means none of this load's interactions are sent.
                        interactions.forEach { interactionSend ->
                            emit(interactionSend)
                        }
                    }
                }
            }
            .catch {
                (clientDeps?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                    ?: Logger2.NOOP).log(it)
            }
            .flowOn(coroutineDispatchers.default)
    }
