/*
 * Implements PrefsStore on one private SharedPreferences file opened at construction. A null
 * context leaves preferences null; then every write is skipped with a debug log, and every read
 * returns the caller's default or an empty map. Writes commit synchronously and catch exceptions,
 * logging them rather than rethrowing, while reads have no try block. edit lets a block queue
 * removals through a wrapper and then commits them in a single call.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.diagnostics.PreferencesErrorCode
import app.prefs.PrefsStore.PrefsEditor
import app.logging2.Logger2

/**
 * Concrete implementation backed by Android SharedPreferences.
 */
open class SharedPrefsStore protected constructor(
    context: Context?,
    name: String,
    private val logger: Logger2
) : PrefsStore {
    /**
     * Null only when the context is null, which is why every method goes through a safe call.
     */
    private val preferences: SharedPreferences? =
        context?.getSharedPreferences(name, Context.MODE_PRIVATE)

    override suspend fun putString(key: String, value: String) {
        try {
            preferences?.edit()?.let {
                // The fallback log runs only when the editor chain yields null, and the Boolean
                // that commit returns is discarded.
                it.putString(key, value)?.commit()
                    ?: logger.d(PreferencesErrorCode.NULL_SHARED_PREFERENCES_EDIT)
            } ?: run {
                logger.d(PreferencesErrorCode.NULL_SHARED_PREFERENCES_EDIT)
            }
        } catch (e: Exception) {
            logger.b(e)
        }
    }

    override suspend fun putBoolean(key: String, value: Boolean) {
        try {
            preferences?.edit()?.let {
                it.putBoolean(key, value)?.commit()
                    ?: logger.d(PreferencesErrorCode.NULL_SHARED_PREFERENCES_EDIT)
            } ?: logger.d(PreferencesErrorCode.NULL_SHARED_PREFERENCES_EDIT)
        } catch (e: Exception) {
            logger.b(e)
        }
    }

    override suspend fun putLong(key: String, value: Long) {
        try {
            preferences?.edit()?.let {
                it.putLong(key, value)?.commit()
                    ?: logger.d(PreferencesErrorCode.NULL_SHARED_PREFERENCES_EDIT)
            } ?: logger.d(PreferencesErrorCode.NULL_SHARED_PREFERENCES_EDIT)
        } catch (e: Exception) {
            logger.b(e)
        }
    }

    override suspend fun removeKey(key: String) {
        try {
            preferences?.edit()?.let {
                it.remove(key)?.commit()
                    ?: logger.d(PreferencesErrorCode.NULL_SHARED_PREFERENCES)
            } ?: logger.d(PreferencesErrorCode.NULL_SHARED_PREFERENCES)
        } catch (e: Exception) {
            // Failures here are logged with REMOVE_ERROR and the exception, unlike the put
            // methods, which use logger.b.
            logger.d(PreferencesErrorCode.REMOVE_ERROR, e)
        }
    }

    override suspend fun getString(key: String, default: String): String =
        preferences?.let { it.getString(key, default) ?: default } ?: run {
            logger.d(PreferencesErrorCode.NULL_SHARED_PREFERENCES_QUERY)
            default
        }

    override suspend fun getBoolean(key: String, default: Boolean): Boolean =
        preferences?.getBoolean(key, default) ?: run {
            logger.d(PreferencesErrorCode.NULL_SHARED_PREFERENCES_QUERY)
            default
        }

    /**
     * Returns the platform's map as is, or an empty map when there is no preferences file.
     */
    override suspend fun getAll(): Map<String, Any?> =
        (preferences?.all) ?: run {
            logger.d(PreferencesErrorCode.NULL_SHARED_PREFERENCES)
            emptyMap()
        }

    override suspend fun getLong(key: String, default: Long): Long =
        preferences?.getLong(key, default) ?: run {
            logger.d(PreferencesErrorCode.NULL_SHARED_PREFERENCES)
            default
        }

    override suspend fun edit(block: (PrefsEditor) -> Unit) {
        try {
            val sharedEditor = preferences?.edit()
            if (sharedEditor != null) {
                // The block only queues changes; if it throws, commit is skipped and nothing is
                // written, and the exception is logged.
                block(EditorWrapper(sharedEditor))
                sharedEditor.commit()
            } else {
                logger.d(PreferencesErrorCode.NULL_SHARED_PREFERENCES)
            }
        } catch (e: Exception) {
            logger.b(e)
        }
    }

    /**
     * Limits the block to remove, so committing stays inside edit.
     */
    private class EditorWrapper(private val editor: SharedPreferences.Editor) : PrefsEditor {
        override fun remove(key: String) {
            editor.remove(key)
        }
    }
}
