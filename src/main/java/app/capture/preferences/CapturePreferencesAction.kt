package app.capture.preferences

import app.prefs.PrefEntry
import preferences.PreferenceKey

/**
 * This is a collection of actions for working with capture attribute preferences.
 */
sealed class CapturePreferencesAction {

    /**
     * This action is used to reset the capture preference state.
     */
    object Reset : CapturePreferencesAction()

    /** 
     * This action is used to set the entries for [CapturePreferencesState.preferenceEntries].
     */
    data class UpdateAppPreferenceEntries(val entries: List<PrefEntry>) : CapturePreferencesAction()

    /**
     * This action is used to set the selected preference entry on [CapturePreferencesState.selectedPreferenceEntry].
     */
    data class PreferenceEntrySelected(
        val selectedPreferenceEntry: PreferenceKey
    ) : CapturePreferencesAction()

    /**
     * This action is used to set the selected IID on [CapturePreferencesState.interactionId].
     */
    data class UpdateCaptureAttributePreferencesInteractionId(val interactionId: String?) : CapturePreferencesAction()
}
