/*
 * Immutable state: selected preference key, preference entries and interaction id, each null
 * unless given.
 */
package com.zalbetia.mxo.internal.designtime.capture.attribute.preferences.state

import app.prefs.PrefEntry
import preferences.PreferenceKey

data class CapturePreferencesState(
    val selectedPreferenceEntry: PreferenceKey? = null,
    val preferenceEntries: List<PrefEntry>? = null,
    val interactionId: String? = null,
)
