/*
 * Models one stored preference as a typed entry whose value is always kept as text and tagged with
 * the name of the preferences file it came from. The subclass records the original type, and Key
 * pairs an entry name with its file name for use as a datasource key.
 */
package app.prefs

import app.state.effects.DatasourceKey

sealed class PrefEntry {
    abstract val name: String
    /**
     * Holds the value's toString form, so an Int 5 is stored as "5" inside an IntEntry.
     */
    abstract val stringValue: String
    abstract val belongsTo: String

    data class StringEntry(
        override val name: String,
        override val stringValue: String,
        override val belongsTo: String
    ) : PrefEntry()

    data class IntEntry(
        override val name: String,
        override val stringValue: String,
        override val belongsTo: String
    ) : PrefEntry()

    data class BoolEntry(
        override val name: String,
        override val stringValue: String,
        override val belongsTo: String
    ) : PrefEntry()

    data class LongEntry(
        override val name: String,
        override val stringValue: String,
        override val belongsTo: String
    ) : PrefEntry()

    data class FloatEntry(
        override val name: String,
        override val stringValue: String,
        override val belongsTo: String
    ) : PrefEntry()

    data class Key(val name: String, val belongsTo: String) : DatasourceKey
}
