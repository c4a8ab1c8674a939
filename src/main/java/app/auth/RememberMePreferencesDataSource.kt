/*
 * Stores a per-site remember-me flag as a boolean preference keyed on site key and thinstance.
 * Single-entry operations derive the preference key through the companion builder. When the key or
 * the store is missing they log it instead of failing. Thrown exceptions come back wrapped in
 * Result.Failure, and the bulk operations are refused.
 */
package app.auth

import app.config.SiteKey
import app.config.Thinstance
import app.diagnostics.CoreErrorCode
import app.diagnostics.PreferencesErrorCode
import app.logging2.Logger2
import app.prefs.PrefsStore
import app.state.effects.Updater
import app.util.MxoException
import app.util.Result
import app.util.wrapException

/**
 * Data source to save a user's remember me choice.
 */
internal class RememberMePreferencesDataSource(
    private val sharedPreferences: PrefsStore?,
    private val logger: Logger2
) : Updater<Boolean, RememberMeDataSourceKey> {

    private val tag = RememberMePreferencesDataSource::class.simpleName.toString()

    override suspend fun delete(key: RememberMeDataSourceKey): Result<Boolean, MxoException> {
        return try {
            // delete writes false instead of removing the entry, so a later retrieve reads the
            // same as for an unknown key; Success(true) is returned even when nothing was written.
            val storageKey = build(key.siteKey, key.thinstance)
            if (storageKey == null) {
                logger.log(PreferencesErrorCode.NULL_KEY)
            } else {
                if (sharedPreferences == null) {
                    logger.log(PreferencesErrorCode.NULL_SHARED_PREFERENCES)
                } else {
                    sharedPreferences.putBoolean(storageKey, false)
                }
            }
            Result.Success(true)
        } catch (exception: Exception) {
            Result.Failure(exception.wrapException())
        }
    }

    override suspend fun retrieve(key: RememberMeDataSourceKey): Result<Boolean, MxoException> {
        return try {
            val storageKey = build(key.siteKey, key.thinstance)
            // The store is checked before the key here, the reverse of delete and upsert, so with
            // both missing only NULL_SHARED_PREFERENCES is logged; either case reads as false.
            if (sharedPreferences == null) {
                logger.log(PreferencesErrorCode.NULL_SHARED_PREFERENCES)
                Result.Success(false)
            } else if (storageKey == null) {
                logger.log(PreferencesErrorCode.NULL_KEY)
                Result.Success(false)
            } else {
                Result.Success(sharedPreferences.getBoolean(storageKey, false))
            }
        } catch (exception: Exception) {
            Result.Failure(exception.wrapException())
        }
    }

    override suspend fun retrieveAll(key: RememberMeDataSourceKey?): Result<List<Boolean>, MxoException> {
        // Always fails with METHOD_NOT_SUPPORTED after logging it, tagged with the class name and
        // the method name.
        logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "retrieveAll")
        return Result.Failure(MxoException(null, CoreErrorCode.METHOD_NOT_SUPPORTED, tag, "retrieveAll"))
    }

    override suspend fun upsert(key: RememberMeDataSourceKey, value: Boolean): Result<Boolean, MxoException> {
        return try {
            val storageKey = build(key.siteKey, key.thinstance)
            if (storageKey == null) {
                logger.log(PreferencesErrorCode.NULL_KEY)
            } else {
                if (sharedPreferences == null) {
                    logger.log(PreferencesErrorCode.NULL_SHARED_PREFERENCES)
                } else {
                    sharedPreferences.putBoolean(storageKey, value ?: false)
                }
            }
            // The input value is echoed back as Success whether or not it was persisted.
            Result.Success(value)
        } catch (exception: Exception) {
            Result.Failure(exception.wrapException())
        }
    }

    override suspend fun deleteAll(): Result<Boolean, MxoException> {
        logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "deleteAll")
        return Result.Failure(MxoException(null, CoreErrorCode.METHOD_NOT_SUPPORTED, tag, "deleteAll"))
    }

    private companion object {

        /**
         * Constructs the preferences key from the [SiteKey] and [Thinstance].
         */
        private fun build(siteKey: SiteKey?, thinstance: Thinstance?): String? {
            // Example: site key value a and thinstance value b give remember_me-a-b; a null in
            // either part yields no key, which callers log as NULL_KEY.
            return if (siteKey == null || thinstance == null) {
                null
            } else {
                "remember_me-${siteKey.value}-${thinstance.value}"
            }
        }
    }
}
