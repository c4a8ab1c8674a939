/*
 * Keeps one AppInstallData record as JSON in PrefsStore, under a string key built from the site
 * key and the thinstance host. Only retrieve and upsert do real work. deleteAll, delete and
 * retrieveAll log at debug level and return a METHOD_NOT_SUPPORTED failure. When no key can be
 * built, retrieve gives the not-sent default and upsert writes nothing but still succeeds. Read,
 * decode and write errors are wrapped as ERROR_SERIALIZING, logged, and returned as Result.Failure
 * instead of being thrown.
 */
package app.appinstall.epic

import app.diagnostics.CoreErrorCode
import app.diagnostics.PreferencesErrorCode
import app.logging2.Logger2
import app.prefs.PrefsStore
import app.state.effects.Updater
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class AppInstallDataPreferencesDataSource(
    private val preferences: PrefsStore,
    private val jsonFormat: Json,
    private val logger: Logger2
): Updater<AppInstallData, AppInstallDataSourceKey> {

    private val tag = AppInstallDataPreferencesDataSource::class.simpleName

    /**
     * Returns null if either the site key value or the host is null or empty. For example, site
     * key "abc" and host "x.com" give "abc-x.com-app-install-data-generic-key".
     */
    private fun buildKey(key: AppInstallDataSourceKey): String? {
        val siteKeyString = key.siteKey?.value
        val hostName = key.thinstance?.value?.host
        return if (siteKeyString.isNullOrEmpty() || hostName.isNullOrEmpty())
            null
        else
            "$siteKeyString-$hostName-app-install-data-generic-key"
    }

    override suspend fun deleteAll(): Result<Boolean, MxoException> =
            "deleteAll".let {
                CoreErrorCode.METHOD_NOT_SUPPORTED.run {
                    logger.d(this, throwable = null, tag, it)
                    Result.Failure(MxoException(null, this, "$tag", it))
                }
            }

    override suspend fun delete(key: AppInstallDataSourceKey): Result<Boolean, MxoException> =
            "delete".let {
                CoreErrorCode.METHOD_NOT_SUPPORTED.run {
                    logger.d(this, throwable = null, tag, it)
                    Result.Failure(MxoException(null, this, "$tag", it))
                }
            }

    // In this case we'll always return a single element because this data set is generic.
    override suspend fun retrieve(key: AppInstallDataSourceKey): Result<AppInstallData, MxoException> = try {
        val storeKey = buildKey(key)
        // A key that cannot be built counts as no stored data (not sent), not as an error.
        if (storeKey == null) Result.Success(AppInstallData()) else {
            val data = try {
                // An empty stored string means nothing was saved, so it returns the not-sent
                // default instead of being decoded.
                if (preferences.getString(storeKey).isNotEmpty()) {
                    jsonFormat.decodeFromString<AppInstallData>(preferences.getString(storeKey))
                } else {
                    AppInstallData()
                }
            } catch (t: Throwable) {
                // A failure in reading or decoding is rethrown with ERROR_SERIALIZING, so the
                // outer catch logs it and returns it as a Failure.
                throw MxoException(t, PreferencesErrorCode.ERROR_SERIALIZING)
            }
            Result.Success(data)
        }
    } catch (t: Throwable) {
        logger.e(t)
        Result.Failure(t.wrapException())
    }

    override suspend fun retrieveAll(key: AppInstallDataSourceKey?): Result<List<AppInstallData>, MxoException> =
            "retrieveAll".let {
                CoreErrorCode.METHOD_NOT_SUPPORTED.run {
                    logger.d(this, throwable = null, AppInstallDataPreferencesDataSource::class.java.simpleName, it)
                    Result.Failure(MxoException(null, this, "$tag", it))
                }
            }

    override suspend fun upsert(key: AppInstallDataSourceKey, value: AppInstallData) : Result<AppInstallData, MxoException> = try {
        val storeKey = buildKey(key)
        // Without a key the value is not stored, yet Success is returned. A later retrieve with
        // the same key therefore still yields the not-sent default.
        if (storeKey == null) Result.Success(value) else {
            try {
                preferences.putString(storeKey, jsonFormat.encodeToString(value))
            } catch (t: Throwable) {
                // A failure in encoding or in putString gets the same ERROR_SERIALIZING code as a
                // failed read.
                throw MxoException(t, PreferencesErrorCode.ERROR_SERIALIZING)
            }
            Result.Success(value)
        }
    } catch (t: Throwable) {
        logger.e(t)
        Result.Failure(t.wrapException())
    }
}
