package app.config

import app.store.MapState
import app.tracking.TrackingConfiguration

/**
 * A null state gives null. Otherwise every flag is read from the same state.
 */
internal fun toExperienceFlags(state: MapState?) = state?.let {
    TrackingConfiguration.Builder().apply {
        disableInteractionTracking = interactionTrackingDisabledSelector(it)
        disableOutboundLinkTracking = outboundLinkTrackingDisabledSelector(it)
        disableWebViewInteractionTracking = webViewUrlTrackingDisabledSelector(it)
        useCustomWebViewClient = customWebViewClientSelector(it)
    }.build()
}
