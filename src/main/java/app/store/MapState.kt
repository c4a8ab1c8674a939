/*
 * Holds a mutable map of string keys to nullable values. copyWith builds a new instance from a
 * copy of the entries plus the given overrides, and toString prints the entries sorted by key.
 */
package app.store

open class MapState protected constructor(stateMap: Map<String, Any?>) {

    private val state = stateMap.toMutableMap()

    constructor() : this(emptyMap())

    /**
     * The constructor copies the map, so putting pairs into the result leaves this instance
     * unchanged. A later pair with the same key overwrites an earlier one.
     */
    open fun copyWith(vararg newState: Pair<String, Any?>) = MapState(state).apply {
        for (pair in newState) {
            put(pair.first, pair.second)
        }
    }

    fun asMap() = state.toMap()

    val map get() = asMap()

    fun put(key: String, value: Any?) {
        state[key] = value
    }

    operator fun set(key: String, value: Any?) = put(key, value)

    override fun toString(): String {
        val builder = StringBuilder().apply {
            append("MapState {")
            append('\n')
            // Sorting by key makes the text independent of map order: keys b then a print as a
            // then b.
            for ((key, value) in state.entries.sortedWith(EntryKeyComparator())) {
                append("\"")
                append(key)
                append("\": ")
                append(value)
                append(",")
                append('\n')
            }
            append("}")
        }
        return builder.toString()
    }

    private class EntryKeyComparator : Comparator<MutableMap.MutableEntry<String, Any?>> {

        override fun compare(
            left: MutableMap.MutableEntry<String, Any?>,
            right: MutableMap.MutableEntry<String, Any?>
        ): Int {
            return compareValues(left.key, right.key)
        }
    }
}
