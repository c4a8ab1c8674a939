/*
 * Wraps a mutable string preference value that starts out null.
 */
package app.prefs

sealed class PrefValue {
    class StringValue() : PrefValue() {
        var value: String? = null
    }
}
