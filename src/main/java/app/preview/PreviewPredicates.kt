package app.preview

import app.config.SdkMode
import app.config.hasInTheWorksExperience
import app.config.hasLaunchpadExperience
import app.config.hasLiveExperience
import app.config.isReleaseStateActive
import app.config.previewModes
import app.config.runtimeMode
import app.config.selectedExperienceIdText
import app.config.settings
import app.config.uriString
import app.designtime.touchpoints.messageSelector
import app.config.ExperienceStatus
import memoize.memoizeQuad
import memoize.memoizeSingle
import memoize.memoizeTriple
import app.selector.Selector
import app.store.AppState
import com.zalbetia.mxo.internal.designtime.preview.ui.PreviewUiState
import http.Url
import identity.tid.tidSelector
import network.state.hasInternetSelector

object PreviewPredicates {

    /**
     * Maps the state to the UI state of the preview.
     */
    private val uiStateMapper: Selector<AppState, PreviewUiState?> = Selector { state -> toPreviewUiState(state) }

    /**
     * Shows if the preview is currently shown or hidden.
     */
    private val isPreviewing: Selector<AppState, Boolean> = memoizeSingle(uiStateMapper) { state ->
        state != null && state.isPanelOpen
    }

    /**
     * Previewing is allowed while shown, either with a configuration or without internet.
     */
    @JvmStatic
    val previewAllowed: Selector<AppState, Boolean> = memoizeTriple(
        isPreviewing,
        settings,
        hasInternetSelector,
    ) { previewing, configuration, hasInternet ->
        previewing && configuration != null || previewing && !hasInternet
    }

    /**
     * True while a preview mode is on.
     */
    private val inPreviewMode: Selector<AppState, Boolean> = memoizeSingle(runtimeMode) { it in previewModes }

    /**
     * True while the releases load in a preview mode with the preview allowed (the panel's loading indicator).
     */
    @JvmStatic
    val urlReady: Selector<AppState, Boolean> = memoizeTriple(
        Selector { state: AppState -> isReleaseStateActive(state) },
        inPreviewMode,
        previewAllowed,
    ) { releaseLoading, previewMode, allowed ->
        releaseLoading && allowed && previewMode
    }

    /**
     * @return URL of the release for previewing purposes, or null if it cannot be built.
     */
    private val releaseInfo: Selector<AppState, Url?> = Selector { state ->
        val urlBase: String? = uriString(state)
        val releaseId: String = selectedExperienceIdText(state)
        val mode: SdkMode = runtimeMode(state)
        val id: String? = messageSelector(state).ifEmpty { null }
        val tid: String = tidSelector(state)
        if (!urlBase.isNullOrEmpty() && releaseId.isNotEmpty() && id != null && tid.isNotEmpty() && mode != SdkMode.RUNTIME) {
            // The guard above excludes RUNTIME, so this else branch only catches the design-time
            // modes, which are treated as in the works.
            val status = when (mode) {
                SdkMode.PREVIEW_WORKS -> ExperienceStatus.IN_THE_WORKS
                SdkMode.PREVIEW_LAUNCHPAD -> ExperienceStatus.LAUNCHPAD
                SdkMode.PREVIEW_LIVE -> ExperienceStatus.LIVE
                else -> ExperienceStatus.IN_THE_WORKS
            }
            // Any failure while building the URL becomes null, so releaseText shows an empty string
            // instead of the selector throwing.
            try {
                buildUrl {
                    // urlBase is known to be non-null and non-empty here because of the guard above.
                    this.baseUrl = urlBase
                    this.query = tid
                    this.settings = status
                    this.path = releaseId
                    // id is non-null here from the guard; its string form is what the URL carries.
                    this.fragment = id.toString()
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
    @JvmStatic
    val releaseText: Selector<AppState, String> = memoizeSingle(releaseInfo) { url ->
        url?.toString() ?: ""
    }

    /**
     * Retrieves the overall state of the preview panel; defaults without internet.
     */
    @JvmStatic
    val previewState: Selector<AppState, PreviewPanelVisibleInformation> = memoizeQuad(
        Selector { state: AppState -> hasInTheWorksExperience(state) == true },
        Selector { state: AppState -> hasLaunchpadExperience(state) == true },
        Selector { state: AppState -> hasLiveExperience(state) == true },
        hasInternetSelector,
    ) { works, launchpad, share, hasInternet ->
        if (hasInternet) PreviewPanelVisibleInformation(works, launchpad, share) else PreviewPanelVisibleInformation()
    }

    /**
     * True when any of the preview modes is active.
     */
    @JvmStatic
    val previewShown: Selector<AppState, Boolean> = inPreviewMode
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
            getPreviewUiState()
        } else {
            null
        }
    }
}
