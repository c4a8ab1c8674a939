/*
 * Treats each upstream value purely as a trigger and ignores its content. For each value it
 * locates the design-time touchpoint updater, builds a mobile TouchpointDatasourceKey from the
 * store's workspace id and configuration, and upserts that key. It emits a CreateTouchpointFailure
 * whenever the service, the workspace id or the configuration is missing, or when the upsert
 * fails. The service lookup and the state read both happen again on every emission.
 */
package app.designtime.touchpoints

import app.config.ConfigSelectors
import app.config.Touchpoint
import app.designtime.workspace.idSelector
import app.diagnostics.CoreErrorCode
import app.diagnostics.TouchpointErrorCode
import app.logging2.Logger2
import app.state.effects.Updater
import app.store.MapState
import app.util.InlineText
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CreateTouchpointMappingFlow(
    private val upstream: Flow<Any>,
    private val serviceLocator: ServiceLocator,
    private val getState: () -> MapState
) : Flow<Any> {

    override suspend fun collect(collector: FlowCollector<Any>) {
        upstream.collect(CreateTouchpointMappingCollector(collector, serviceLocator, getState))
    }

    private class CreateTouchpointMappingCollector(
        private val collector: FlowCollector<Any>,
        private val serviceLocator: ServiceLocator,
        private val getState: () -> MapState
    ) : FlowCollector<Any> {

        override suspend fun emit(value: Any) {
            // The safe cast checks only that the service is an Updater, because generic type
            // arguments are erased at runtime. A missing service and a service of another type
            // both produce null.
            val updater = serviceLocator
                .locate(ServiceLocatorKeyDesignTime.DESIGNTIME_TOUCHPOINTS) as? Updater<Touchpoint?, TouchpointDatasourceKey>
            if (updater == null) {
                // Falls back to Logger2.fallback when no logger is registered, so the
                // missing-service error is logged either way before the failure is emitted.
                val logger = (
                    serviceLocator.locate(
                        ServiceLocatorKeyCommon.COMMON_LOGGER
                    ) as? Logger2
                    )
                    ?: Logger2.fallback
                logger.error(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Updater::class.simpleName)
                collector.emit(
                    TouchpointResult.CreateTouchpointFailure(
                        TouchpointErrorCode.ERROR_CREATING_TOUCHPOINT,
                    )
                )
            } else {
                val state = getState()
                // The workspace id comes from the store here, not from an action, because the
                // triggering value carries no workspace data. A null id takes the failure branch
                // below.
                val workspaceId = idSelector(state)
                if (workspaceId != null) {
                    val activationTarget = ConfigSelectors.runtimeReady(state)
                    val siteUrl = ConfigSelectors.host(state)
                    val appUrl = ConfigSelectors.normalizedUri(state)
                    // These are the same readiness conditions the filter epic checks. They are
                    // checked again because the state is re-read here and may differ from the
                    // state seen when Initialize was emitted.
                    if (activationTarget && appUrl != null && siteUrl.isNotEmpty()) {
                        // The host string becomes the touchpoint name. The channel is always
                        // MOBILE, and the key's last field is passed as null.
                        val name = InlineText(siteUrl)
                        val touchpoint = TouchpointDatasourceKey(
                            name,
                            TouchpointChannel.MOBILE,
                            appUrl,
                            workspaceId,
                            null
                        )
                        // The upsert's second argument is null. The Result it returns decides
                        // which value is emitted next.
                        val result = updater.upsert(touchpoint, null)
                        collector.emit(
                            when (result) {
                                is Result.Failure -> {
                                    // The error code comes from the failure value's systemCode. It
                                    // falls back to ERROR_CREATING_TOUCHPOINT when either the
                                    // value or its code is null, and the value itself is attached
                                    // alongside the code.
                                    TouchpointResult.CreateTouchpointFailure(
                                        result.value?.systemCode
                                            ?: TouchpointErrorCode.ERROR_CREATING_TOUCHPOINT,
                                        result.value
                                    )
                                }
                                is Result.Success -> createTouchpointEpic
                            }
                        )
                    } else {
                        // The runtime is not ready, there is no normalized URI, or the host is
                        // empty.
                        collector.emit(
                            TouchpointResult.CreateTouchpointFailure(
                                TouchpointErrorCode.ERROR_CREATING_TOUCHPOINT,
                            )
                        )
                    }
                } else {
                    // The store holds no workspace id.
                    collector.emit(
                        TouchpointResult.CreateTouchpointFailure(
                            TouchpointErrorCode.ERROR_CREATING_TOUCHPOINT,
                        )
                    )
                }
            }
        }
    }
}
