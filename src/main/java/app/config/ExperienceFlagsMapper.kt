/*
 * Converts store state into tracking settings by feeding four selector flags into a builder.
 */
package app.config

import app.store.MapState
import app.tracking.TrackingConfiguration

/**
 * Returns null for a null state; otherwise builds a new TrackingConfiguration on each call.
 */
internal fun toExperienceFlags(state: MapState?) = state?.let {
    TrackingConfiguration.Builder().apply {
        setDisableInteractionTracking(interactionTrackingDisabledSelector(it))
        setDisableOutboundLinkTracking(outboundLinkTrackingDisabledSelector(it))
        setDisableWebViewInteractionTracking(webViewUrlTrackingDisabledSelector(it))
        setUsingCustomWebViewClient(customWebViewClientSelector(it))
    }.build()
}
