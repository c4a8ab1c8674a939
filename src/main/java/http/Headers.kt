/*
 * Read-only map of header names to values, serialized through HeadersSerializer. Construction
 * copies the given map into a private HashMap, so later changes to the source map never show
 * through. Changes go through HeadersBuilder, which takes its own copy and produces a new Headers
 * on build. Lookups are exact and case-sensitive, so "Accept" and "accept" are different keys.
 */
package http

import kotlinx.serialization.Serializable

@Serializable(with = HeadersSerializer::class)
class Headers(m: Map<String, String> = emptyMap()) : Map<String, String> {

    private val map: HashMap<String, String>

    init {
        map = HashMap(m)
    }

    fun builder(): HeadersBuilder = HeadersBuilder(this)

    override val entries: Set<Map.Entry<String, String>>
        get() {
            return map.entries
        }

    override val keys: Set<String>
        get() {
            return map.keys
        }

    override val size: Int
        get() {
            return map.size
        }

    override fun containsKey(key: String): Boolean {
        return map.containsKey(key)
    }

    override fun containsValue(value: String): Boolean {
        return map.containsValue(value)
    }

    override fun get(key: String): String? {
        return map[key]
    }

    override fun isEmpty(): Boolean = map.isEmpty()

    override val values: Collection<String>
        get() {
            return map.values
        }

    class HeadersBuilder(
        map: Map<String, String>
    ) {

        /**
         * The builder edits its own copy, so the Headers it was created from stays unchanged.
         */
        private val map: MutableMap<String, String> = map.toMutableMap()
        fun add(key: String, value: String): HeadersBuilder = apply {
            // Adding an existing key replaces its earlier value; removing an absent key does
            // nothing.
            map[key] = value
        }

        fun remove(key: String): HeadersBuilder = apply {
            map.remove(key)
        }

        fun build(): Headers = Headers(map)
    }

    companion object {
        /**
         * Shared instance with no entries, for callers that need no headers.
         */
        val empty = Headers(emptyMap())
    }
}
