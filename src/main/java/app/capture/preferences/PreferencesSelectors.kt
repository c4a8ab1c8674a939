/*
 * Derives view data for the capture preferences screen from the preferences slice of the shared
 * MapState. Each public selector is built on the private preferencesState selector, either
 * directly or through the entries list. Items turns the flat entry list into a grouped list in
 * which a header for each preference comes before that preference's entries. The selected entry
 * and the interaction id together feed noPreferenceSelected.
 */
package app.capture.preferences

import app.capture2.buildPreferencePath
import app.prefs.PrefEntry
import app.store.MapState
import com.zalbetia.mxo.internal.designtime.capture.attribute.preferences.state.CapturePreferencesState
import app.selector.createSelector
import memoize.memoizePair
import memoize.memoizeSingle
import preferences.PreferenceKey
import app.selector.Selector

internal object PreferencesSelectors {
    private val preferencesState: Selector<MapState, CapturePreferencesState?> = Selector { state ->
        state?.selectPreferences()
    }

    private val entries = memoizeSingle<MapState, CapturePreferencesState?, List<PrefEntry>>(
        preferencesState,
    ) {
        // A missing preferences state gives an empty list, so items is also empty.
        it?.preferenceEntries ?: emptyList()
    }

    val selectedItem = preferencesState.createSelector {
        it?.selectedPreferenceEntry
    }

    val preferenceName = preferencesState.createSelector {
        it?.interactionId
    }

    // Groups the entries by preference sorted by preference name; each preference is followed by its entries sorted by name
    val items: Selector<MapState, List<PreferenceKey>> = memoizeSingle<MapState, List<PrefEntry>, List<PreferenceKey>>(
        entries,
    ) { entryList ->
        entryList
            .groupBy { it.belongsTo }
            .toSortedMap()
            .flatMap { (pref, items) ->
                val prefItem = PreferenceKey.Preference(pref)
                // Int, Float and Long entries all become NumericEntry, and every kind keeps its
                // value as stringValue.
                val prefItems = items.map {
                    when (it) {
                        is PrefEntry.IntEntry,
                        is PrefEntry.FloatEntry,
                        is PrefEntry.LongEntry -> {
                            PreferenceKey.NumericEntry(it.name, pref, it.stringValue)
                        }
                        is PrefEntry.BoolEntry -> PreferenceKey.BoolEntry(it.name, pref, it.stringValue)
                        is PrefEntry.StringEntry -> PreferenceKey.StringEntry(it.name, pref, it.stringValue)
                    }
                }
                    .sortedBy {
                        // Sorting applies only within one preference; the header stays in front
                        // because it is prepended afterwards.
                        it.name
                    }

                // Example: entries b in P2, c in P1 and a in P1 give [Preference(P1), a, c,
                // Preference(P2), b].
                listOf(prefItem).plus(prefItems)
            }
    }

    /**
     * Null when no entry is selected; otherwise the path is built from the entry's preference and
     * name.
     */
    val itemKey = selectedItem.createSelector { item ->
        item?.run { buildPreferencePath(belongsTo, name) }
    }

    /**
     * True only when both the selected path and the interaction id are non-null and non-empty; a
     * null or empty value in either gives false.
     */
    val noPreferenceSelected = memoizePair(
        selector1 = itemKey,
        selector2 = preferenceName,
        compute = { key: String?, name: String? ->
            key.isNullOrEmpty().not() && name.isNullOrEmpty().not()
        }
    )
}
