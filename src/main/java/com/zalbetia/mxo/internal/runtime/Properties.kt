/*
 * Wraps a private copy of a string map and answers every read-only Map member from that copy.
 * Equality and hashing follow the Map contract, so it compares equal to any map with the same
 * entries.
 */
package com.zalbetia.mxo.internal.runtime

import kotlinx.serialization.Serializable
import app.runtime.PropertiesSerializer

/**
 * Read-only string map; the mutating JVM map methods throw [UnsupportedOperationException].
 */
@Serializable(with = PropertiesSerializer::class)
public class Properties internal constructor(
    props: Map<String, String> = emptyMap()
) : Map<String, String> {
    /**
     * toMap copies the entries, so later changes to the caller's map are not seen here.
     */
    private val delegate: Map<String, String> = props.toMap()

    public override val size: Int
        get() = delegate.size

    public override fun containsKey(key: String): Boolean = delegate.containsKey(key)

    public override fun containsValue(value: String): Boolean = delegate.containsValue(value)

    public override operator fun get(key: String): String? = delegate[key]

    public override fun isEmpty(): Boolean = delegate.isEmpty()

    public override val entries: Set<Map.Entry<String, String>>
        get() = delegate.entries

    public override val keys: Set<String>
        get() = delegate.keys

    public override val values: Collection<String>
        get() = delegate.values

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            // Any map with the same entries compares equal, as the Map contract requires.
            other !is Map<*, *> -> false
            other is Map<*, *> -> {
                when {
                    // Equal sizes plus every entry of other found here means both hold the same
                    // entries.
                    other.size != size -> false
                    else -> other.entries.all(predicate = this@Properties::containsEntry)
                }
            }
            else -> false
        }
    }

    /**
     * Follows the Map contract, so equal maps always share a hash whatever their implementation.
     */
    override fun hashCode(): Int = delegate.hashCode()

    override fun toString(): String {
        return buildString {
            append("Properties{")
            append('\n')

            for ((k, v) in entries) {
                // For {a=1} the result is "Properties{", a newline, "'a' = '1'", a newline, then
                // "}".
                appendLine("'$k' = '$v'")
            }

            append("}")
        }
    }

    private fun containsEntry(entry: Map.Entry<*, *>?): Boolean {
        if (entry == null) return false
        val key = entry.key
        val ourValue = get(key)
        return when {
            entry.value != ourValue -> false
            else -> ourValue != null || containsKey(key)
        }
    }
}
