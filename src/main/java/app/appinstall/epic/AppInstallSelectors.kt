/*
 * Derives from the store state whether the app install interaction should be sent, and what data
 * it carries. Flag selectors read the app install slice. Combined selectors join those flags with
 * device, network, config and interaction-map selectors. canSaveWasSent gathers them into one
 * decision, while installInfo builds the request data.
 */
package app.appinstall.epic

import app.config.SdkMode
import app.config.credentials
import app.config.normalizedUri
import app.config.previewModes
import app.config.runtimeMode
import app.config.runtimeReady
import app.config.selectedExperienceId
import app.device.isKnownSelector
import app.device.locationSelector
import app.interaction.exchange.CustomerInteractionData
import app.interaction.exchange.Interaction
import app.selector.Selector
import app.selectors.compose.combineSelectors
import app.selector.createSelector as mapSelector
import app.store.MapState
import com.zalbetia.mxo.internal.runtime.appinstall.AppInstallState
import identity.tid.tidValueSelector
import interactionmap.interactionFilter
import interactionmap.interactionMapActive
import memoize.memoizeSextet
import app.selector.createSelector as memoizeSingle
import memoize.memoizeTriple
import network.state.hasInternetSelector
import java.net.URI
import java.util.Date

private val stateSelector: Selector<MapState, AppInstallState?> = Selector { state ->
    state?.getState()
}

/**
 * A missing slice or missing time reads as 0, which isSaveDue and installInfo both treat as no
 * install time.
 */
private val installTime = stateSelector.memoizeSingle { it?.appInstallTime ?: 0L }

/**
 * This flag and the two below read false when the slice is absent.
 */
private val isWasSentSelector = stateSelector.memoizeSingle { it != null && it.appInstallSent }

private val isSavingSelector = stateSelector.memoizeSingle { it != null && it.sendingAppInstall }

private val isPendingSelector = stateSelector.memoizeSingle { it != null && it.loadingAppInstallSent }

val isSaveDue = memoizeTriple(isKnownSelector, installTime, runtimeReady) { isKnown, time, ready ->
    isKnown && time != 0L && ready
}

private val installUri = mapSelector(normalizedUri) { uri ->
    uri?.let {
        try {
            Interaction(URI("$it/mxo-app-install"))
        } catch (e: Exception) {
            null
        }
    }
}

/**
 * Returns null unless both the install URI and the credentials are present. An install time of 0
 * becomes a null date argument.
 */
val installInfo: Selector<MapState, CustomerInteractionData?> = combineSelectors(
    installUri,
    credentials,
    locationSelector,
    tidValueSelector,
    selectedExperienceId,
    installTime,
) { varUri, cred, deviceinfo, tid, experience, time ->
    varUri?.let {
        cred?.let {
            CustomerInteractionData.RealtimeCustomerInteractionData(
                varUri,
                cred,
                deviceinfo,
                tid,
                null,
                experience,
                null,
                null,
                if (time != 0L) Date(time) else null,
            )
        }
    }
}

/**
 * The interaction filter is applied to the install URI itself, and the interaction map must also
 * be active.
 */
internal val isAllowed = memoizeTriple(interactionFilter, installUri, interactionMapActive) { isAllowed, varUri, inMap ->
    varUri != null && isAllowed(varUri) && inMap
}

/**
 * True only when the install is not yet sent and not being sent, the device is online, the save is
 * due and allowed, and the mode is runtime or one of the preview modes. A null slice counts as not
 * sent and not sending.
 */
val canSaveWasSent = memoizeSextet(
    isWasSentSelector,
    runtimeMode,
    hasInternetSelector,
    isSavingSelector,
    isSaveDue,
    isAllowed,
) { wasSaved, sdkMode, hasInternet, isSaving, isSaveDue, isAllowed ->
    !wasSaved &&
        (sdkMode == SdkMode.RUNTIME || previewModes.contains(sdkMode)) &&
        hasInternet &&
        isSaveDue &&
        isAllowed &&
        !isSaving
}
