/*
 * Turns each successful interaction send result into an ElementConfig and registers it with the
 * legacy ActivityLifecycleTracker. The public factory wraps the private pipeline in an Epic, and
 * each handled result is emitted as EpicOutput.NoOp. The tracker and the logger are looked up in
 * the ServiceLocator on every call, so nothing is cached between results.
 */
package app.runtime

import app.config.ElementConfig
import app.config.OptimizationRule
import app.config.PropertyRule
import app.config.TrackerRule
import app.diagnostics.CoreErrorCode
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.epic.EpicOutput
import app.interaction.exchange.BrandInteractionData.SuccessInteractionData
import app.interaction.exchange.InteractionSendEvent.InteractionSendResult
import app.logging2.Logger2
import app.store.MapState
import com.zalbetia.mxo.internal.legacy.ActivityLifecycleTracker
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyLegacy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach

fun runtimeProcessLegacyCapturesEpic(coroutineDispatchers: DispatcherProvider): Epic<MapState> {
    return Epic { serviceLocator, actions, _ ->
        app.runtime.runtimeProcessLegacyCapturesEpic(
            dispatchers = coroutineDispatchers,
            serviceLocator = serviceLocator,
            actions = actions
        )
    }
}

private fun runtimeProcessLegacyCapturesEpic(
    dispatchers: DispatcherProvider,
    serviceLocator: ServiceLocator,
    actions: Flow<*>
): Flow<EpicOutput> {
    // Each flowOn applies to the operators above it, back to the previous flowOn. So filtering
    // runs on default, processCaptures runs on main, and the NoOp mapping and catch run on
    // default; an error is logged and then ends the stream.
    return actions
        .filterIsInstance<InteractionSendResult>()
        .mapNotNull { it.brandInteractionData as? SuccessInteractionData }
        .flowOn(dispatchers.default)
        .onEach { processCaptures(serviceLocator, it) }
        .flowOn(dispatchers.main)

        .map { EpicOutput.NoOp }

        .catch { logError(serviceLocator, it) }
        .flowOn(dispatchers.default)
}

private suspend fun processCaptures(serviceLocator: ServiceLocator, m: SuccessInteractionData) {
    val legacyContext = serviceLocator.locate(ServiceLocatorKeyLegacy.LEGACY_MXO_CONTEXT) as? ActivityLifecycleTracker

    // A missing or non-tracker service is logged as ERROR_SERVICE_NOT_FOUND with the tracker class
    // name, and the result is dropped.
    if (legacyContext == null) {
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NOOP
        logger.log(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, ActivityLifecycleTracker::class.simpleName)

        return
    }

    // Without a URI path there is no tag key, so the result is skipped without logging.
    val path = m.interaction.uri?.path ?: return
    val s = m.tid

    // Point ids become strings, and the list order is kept; an empty capture list yields an empty
    // array.
    val activityPoints = m.captureActivityPoints.map {
        TrackerRule(it.id.toString(), it.path)
    }.toTypedArray()

    val attributePoints = m.captureAttributePoints.map {
        PropertyRule(it.id.toString(), it.path)
    }.toTypedArray()

    val optimizationPoints = m.optimizationPoints.map { point ->
        val rule = OptimizationRule()
        rule.data = point.data
        rule.mimeType = point.mimeType.value
        rule.directive = point.directive.value
        rule.path = point.path
        rule.responseId = point.responseId
        rule
    }.toTypedArray()

    val config = ElementConfig(
        200,
        s,
        activityPoints,
        attributePoints,
        optimizationPoints,
        "trace",
        path
    )

    // The config is stored under the interaction path, which is also the config's last argument.
    legacyContext.putTag(path, config)
}

/**
 * Falls back to Logger2.NOOP when no logger is registered.
 */
private fun logError(serviceLocator: ServiceLocator, error: Throwable) {
    val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NOOP
    logger.error(error)
}
