package com.zalbetia.mxo.internal.designtime.capture.activity.ui

import app.diagnostics.CaptureErrorCode
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import app.resources.fragmentLoggerOf
import app.designtime.view.ScreenView
import kotlin.time.Duration.Companion.milliseconds

/** Collects the debounced checked state of the scope switch; failures are logged, not rethrown. */
internal suspend fun CaptureActivityConfigurationScopeFragment.collectActivityConfiguration(
    screenView: ScreenView,
) {
    try {
        // Without a switch there is nothing to observe
        val changeFlow = binding?.scopeSwitch?.checkChanges()
            ?: emptyFlow()

        // Toggles within 100 ms collapse to the last state, and a state equal to the one last
        // processed is skipped: on, off, on in quick succession after on yields nothing.
        changeFlow.debounce(100.milliseconds)
            .distinctUntilChanged()
            .collect { isEnabled -> processActivityConfiguration(isEnabled, screenView) }
    } catch (exception: Exception) {
        fragmentLoggerOf(this).error(CaptureErrorCode.ERROR_ACTIVITY_CONFIGURATION, exception)
    }
}
