/*
 * Contract for resolving a text by key; null when absent.
 */
package app.resources4

interface StringLookup {
    fun get(key: String): String?
}
