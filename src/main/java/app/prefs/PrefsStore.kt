/*
 * Declares suspending typed reads, writes and removals over a key-value preference store, where
 * reads fall back to a caller-supplied default.
 */
package app.prefs

/**
 * Abstraction over SharedPreferences.
 */
interface PrefsStore {
    interface PrefsEditor {
        fun remove(key: String)
    }

    suspend fun putString(key: String, value: String)

    suspend fun putBoolean(key: String, value: Boolean)

    suspend fun putLong(key: String, value: Long)

    suspend fun removeKey(key: String)

    suspend fun getString(key: String, default: String = ""): String

    suspend fun getBoolean(key: String, default: Boolean = false): Boolean

    /**
     * Unlike the other getters, this one has no default, so callers must always pass one.
     */
    suspend fun getLong(key: String, default: Long): Long

    suspend fun getAll(): Map<String, Any?>

    /**
     * The block receives an editor that can only remove keys.
     */
    suspend fun edit(block: (PrefsEditor) -> Unit)
}
