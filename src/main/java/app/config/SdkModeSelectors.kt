/*
 * Reads the SDK mode state from MapState and derives flags from the current mode, which defaults
 * to RUNTIME when unset, while the stored previous design-time mode defaults to DESIGN_TIME_OFF.
 * The object exposes three of these selectors as JVM statics.
 */
package app.config

import app.store.MapState
import com.zalbetia.mxo.internal.configuration.SdkModeState
import memoize.memoizeSingle
import app.selector.Selector

private fun toSdkModeState(state: MapState?): SdkModeState? = state?.sdkModeState

private val modeState = Selector<MapState, SdkModeState?> { toSdkModeState(it) }
val runtimeMode = memoizeSingle(modeState) { it?.sdkMode ?: SdkMode.RUNTIME }
val designTimeMode = memoizeSingle(modeState) { it?.previousDesignTimeMode ?: SdkMode.DESIGN_TIME_OFF  }
/**
 * Decided by membership of the current mode in designTimeModes, not by the stored previous
 * design-time mode.
 */
val inDesignTimeMode = memoizeSingle(runtimeMode) {
    designTimeModes.contains(it)
}
val inPreviewMode = memoizeSingle(runtimeMode) {
    previewModes.contains(it)
}
val runtimeOnly = memoizeSingle(runtimeMode) { it == SdkMode.RUNTIME  }
val designTimeOn = memoizeSingle(runtimeMode) { it == SdkMode.DESIGN_TIME_ON  }

/** The mode selectors above under the object name their callers use. */
object SdkModeSelectors {
    @JvmStatic val runtimeMode get() = app.config.runtimeMode
    @JvmStatic val inDesignTimeMode get() = app.config.inDesignTimeMode
    @JvmStatic val inPreviewMode get() = app.config.inPreviewMode
}
