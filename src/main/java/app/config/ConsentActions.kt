package app.config

/**
 * Actions on the automatic interaction tracking slice (ReleaseStore.kt).
 */
internal sealed class ConsentActions {
    /** Replaces the slice with [config]. */
    data class SetConsent(val config: AutomaticInteractionTrackingConfiguration) : ConsentActions()
}
