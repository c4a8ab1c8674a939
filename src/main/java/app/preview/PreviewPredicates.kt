package app.preview

import app.capture.attribute.captureAttributeModeSelector
import app.combine.memoizeQuintet
import app.config.ExperienceStatus
import app.config.ReleaseMode
import app.config.configModeSelector
import app.config.configurationSelector
import app.config.launchpadPreviewVisibleSelector
import app.config.releaseIdSelector
import app.config.releaseLoadedSelector
import app.config.releaseModeSelector
import app.config.shareVisibleSelector
import app.config.urlBaseSelector
import app.config.worksPreviewVisibleSelector
import app.designtime.touchpoints.touchpointIdSelector
import app.designtime.touchpoints.touchpointModeSelector
import app.designtime.workspace.workspaceModeSelector
import app.interactions.config.interactionModeSelector
import memoize.memoizeQuad
import memoize.memoizeSeptet
import memoize.memoizeSingle
import memoize.memoizeTriple
import app.selector.Selector
import app.state.effects.Id
import app.store.AppState
import com.zalbetia.mxo.internal.designtime.preview.ui.PreviewUiState
import http.Url
import identity.tid.tidSelector
import network.state.hasInternetSelector

/**
 * Maps the state to the UI state of the preview.
 */
private val uiStateMapper: Selector<AppState, PreviewUiState?> = Selector { state -> toPreviewUiState(state) }

/**
 * Shows if the preview is currently shown or hidden.
 */
private val isPreviewing: Selector<AppState, Boolean> = memoizeSingle(uiStateMapper) { state ->
    state != null && state.isVisible
}

/**
 * Previewing is allowed while shown, either with a configuration or without internet.
 */
val previewAllowed: Selector<AppState, Boolean> = memoizeTriple(
    isPreviewing,
    configurationSelector,
    hasInternetSelector,
) { previewing, configuration, hasInternet ->
    previewing && configuration != null || previewing && !hasInternet
}

/**
 * Requires a loaded release, an allowed preview and at least one active mode.
 */
val urlReady: Selector<AppState, Boolean> = memoizeSeptet(
    releaseLoadedSelector,
    captureAttributeModeSelector,
    configModeSelector,
    touchpointModeSelector,
    workspaceModeSelector,
    interactionModeSelector,
    previewAllowed,
) { releaseLoaded, captureAttributeMode, configMode, touchpointMode, workspaceMode, interactionMode, allowed ->
    releaseLoaded && allowed && (captureAttributeMode || configMode || touchpointMode || workspaceMode || interactionMode)
}

/**
 * @return URL of the release for previewing purposes, or null if it cannot be built.
 */
private val releaseInfo: Selector<AppState, Url?> = memoizeQuintet(
    urlBaseSelector,
    releaseIdSelector,
    releaseModeSelector,
    touchpointIdSelector,
    tidSelector,
) { urlBase: String?, releaseId: String, mode: ReleaseMode, id: Id?, tid: String ->
    if (!urlBase.isNullOrEmpty() && releaseId.isNotEmpty() && id != null && tid.isNotEmpty() && mode != ReleaseMode.RUNTIME) {
        // The guard above excludes RUNTIME, so this else branch only catches other preview modes,
        // which are treated as in the works.
        val status = when (mode) {
            ReleaseMode.PREVIEW_WORKS -> ExperienceStatus.IN_THE_WORKS
            ReleaseMode.PREVIEW_LAUNCHPAD -> ExperienceStatus.LAUNCHPAD
            else -> ExperienceStatus.IN_THE_WORKS
        }
        // Any failure while building the URL becomes null, so releaseText shows an empty string
        // instead of the selector throwing.
        try {
            monitorUrlBuilder {
                // urlBase is known to be non-null and non-empty here because of the guard above.
                this.baseUrl = urlBase
                this.tid = tid
                this.status = status
                this.releaseId = releaseId
                // id is non-null here from the guard; its string form is what the URL carries.
                this.id = id.toString()
            }
        } catch (e: Exception) {
            null
        }
    } else {
        // A missing or empty base URL, an empty release id or tid, no touchpoint id, or RUNTIME
        // mode all yield no URL.
        null
    }
}

/**
 * Provides the URL of the release that can be used to preview, or an empty text.
 */
val releaseText: Selector<AppState, String> = memoizeSingle(releaseInfo) { url ->
    url?.toString() ?: ""
}

/**
 * Retrieves the overall state of the preview panel; defaults without internet.
 */
val previewState: Selector<AppState, PreviewPanelVisibleInformation> = memoizeQuad(
    worksPreviewVisibleSelector,
    launchpadPreviewVisibleSelector,
    shareVisibleSelector,
    hasInternetSelector,
) { works, launchpad, share, hasInternet ->
    if (hasInternet) PreviewPanelVisibleInformation(works, launchpad, share) else PreviewPanelVisibleInformation()
}

/**
 * True when any of the modes is active.
 */
val previewShownSelector: Selector<AppState, Boolean> = memoizeQuad(
    captureAttributeModeSelector,
    configModeSelector,
    touchpointModeSelector,
    interactionModeSelector,
) { captureAttributeMode, configMode, touchpointMode, interactionMode ->
    captureAttributeMode || configMode || touchpointMode || interactionMode
}

/**
 * Maps the state to the UI state of the preview.
 *
 * @param state The current state.
 * @return The current UI state, or null without a state.
 */
private fun toPreviewUiState(state: AppState?): PreviewUiState? {
    // A null state maps to a null UI state, which isPreviewing treats as not previewing, so
    // previewAllowed is then false.
    with(state) {
        return if (this != null) {
            getPreviewUiState(this)
        } else {
            null
        }
    }
}
