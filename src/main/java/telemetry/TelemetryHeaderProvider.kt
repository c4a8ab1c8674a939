/*
 * Derives the SDK telemetry header from the store by combining the telemetry state, sdkVersion and
 * runtimeOnly selectors into a selector that yields a function of isAutomatic. That function
 * writes eleven fields, each followed by a semicolon, and leaves missing telemetry values empty.
 */
package telemetry

import com.zalbetia.mxo.internal.telemetry.TelemetryState
import app.config3.sdkVersion
import memoize.memoizeTriple
import app.config.runtimeOnly
import app.selector.Selector
import app.store.MapState

private val STATE_SELECTOR: Selector<MapState, TelemetryState?> = Selector {
    selectState(it)
}

val HEADER_PROVIDER: Selector<MapState, (Boolean) -> String> = memoizeTriple(
    STATE_SELECTOR,
    sdkVersion,
    runtimeOnly
) { telemetry, sdkVersion, runtimeOnly ->
    { isAutomatic: Boolean ->
        "%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;".format(
            /* OS */ "android",
            /* SDK version */ sdkVersion,
            "1.1.2",
            /* Framework */ telemetry?.framework ?: "",
            /* Framework version */ telemetry?.frameworkVersion ?: "",
            /* Framework SDK version */ telemetry?.frameworkSdkVersion ?: "",
            /* Is manual call-up */ !isAutomatic,
            !runtimeOnly,
            /* Gradle version */ telemetry?.gradleVersion ?: "",
            /* Gradle Android version */ telemetry?.gradleAndroidVersion ?: "",
            /* Gradle orchestration version */ telemetry?.gradleOrchestrationVersion ?: ""
        )
    }
}

private fun selectState(state: MapState): TelemetryState? {
    return getState(state)
}
