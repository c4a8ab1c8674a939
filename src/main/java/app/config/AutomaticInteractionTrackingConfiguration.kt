/*
 * Immutable set of automatic interaction tracking flags; each defaults to false when omitted.
 */
package app.config

data class AutomaticInteractionTrackingConfiguration(
    val isInteractionTrackingDisabled: Boolean = false,
    val isOutboundLinkTrackingDisabled: Boolean = false,
    val isWebViewUrlInteractionTrackingDisabled: Boolean = false,
    val hasCustomWebViewClient: Boolean = false
)
