/*
 * Reacts to each successful releases load by comparing the store's current mode with the preview
 * type of every loaded release. It emits a mode change only when a preview mode has no match.
 * Failures in the stream are logged rather than rethrown.
 */
package app.config

import app.epic.Epic
import app.logging2.Logger2
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.mapNotNull

/**
 * Moves the SDK to PREVIEW_WORKS when the current mode is a preview mode and none of the loaded
 * releases matches it.
 */
internal fun epic(): Epic<MapState> = Epic { serviceLocator, actions, getState ->
    actions
        .filterIsInstance<ReleasesLoadResult.ReleasesLoadSuccess>()
        .mapNotNull { actionsSoFar ->
            val appState = getState() as MapState
            val currentMode = runtimeMode(appState)
            val foundCurrentModeOnServer = actionsSoFar.releases.any {
                it.toPreviewType() == currentMode
            }
            // Non-preview modes never trigger the switch, even when no release matches.
            if (previewModes.contains(currentMode) && !foundCurrentModeOnServer) {
                SdkModeAction.SdkModeChange(SdkMode.PREVIEW_WORKS)
            } else {
                null
            }
        }
        .catch { exception ->
            with(
                serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                    ?: Logger2.fallback
            ) {
                // Once an exception reaches this point the flow ends after logging it, so later
                // loads are not checked.
                log(exception)
            }
        }
}
