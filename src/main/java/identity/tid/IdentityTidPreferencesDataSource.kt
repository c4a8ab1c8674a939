package identity.tid

import app.logging2.Logger2
import app.prefs.PrefsStore
import app.runtime.TransactionId
import app.state.effects.Updater
import app.util.MxoException
import app.util.Result
import app.util.wrapException

class IdentityTidPreferencesDataSource(
    private val preferences: PrefsStore,
    private val logger: Logger2
) : Updater<TransactionId, IdentityTidDataSourceKey> {
    /**
     * Build the preference key as a [String]
     *
     * @param key   [IdentityTidDataSourceKey] parameter required for creating useful and unique key names
     * @return [String] key name
     */
    private fun buildKey(key: IdentityTidDataSourceKey): String {
        // Use SiteKey and Thinstance to build key prefix.
        val prefix = "${key.siteKey?.value ?: ""}-${key.thinstance?.value?.toString() ?: ""}"
        // For example, site key "s1" with no thinstance gives "s1--tid-preference", and both null
        // give "--tid-preference".
        return "$prefix-tid-preference"
    }

    private suspend fun retrieveAllEntries(): Map<String, Any?> {
        val allEntries = preferences.getAll()
        val selectedEntries: MutableMap<String, Any?> = mutableMapOf()

        // Iterate through the list of keys and determine if each key fits
        // the naming convention for a TID preference.
        for ((key, value) in allEntries) {
            val keyParts = key.split("-")

            // Only the last two dash-separated segments are checked, so a TID entry for any site
            // key and thinstance matches, as does the bare key "tid-preference".
            val filteredKey = keyParts.takeLast(2).joinToString(separator = "-")
            if (filteredKey == "tid-preference") {
                selectedEntries[key] = value
            }
        }

        return selectedEntries
    }

    /**
     * Returns TIDs stored under every site key and thinstance. The key argument is not used to
     * filter them.
     */
    override suspend fun retrieveAll(key: IdentityTidDataSourceKey?) = try {
        val allEntries = retrieveAllEntries()

        // Collect each string value as a TransactionId.
        val pickEntry = { value: Any? -> if (value is String) value else null }
        val results = mutableListOf<TransactionId>()

        allEntries.forEach { row: Map.Entry<String, Any?> ->
            pickEntry(row.value)?.let { results.add(TransactionId(it)) }
        }

        Result.Success(results)
    } catch (e: Throwable) {
        logger.log(e)
        Result.Failure(e.wrapException())
    }

    override suspend fun delete(key: IdentityTidDataSourceKey) = try {
        // Remove a single key, when requested
        preferences.removeKey(buildKey(key))
        Result.Success(true)
    } catch (e: Throwable) {
        logger.log(e)
        Result.Failure(e.wrapException())
    }

    override suspend fun deleteAll() = try {
        val selectedEntries = retrieveAllEntries()

        // Filter the selected entries to only contain string values
        val stringKeys = selectedEntries.filterValues { it is String }.keys

        // Apply the edit to remove only the filtered string keys
        preferences.edit { editor ->
            // All removals are applied in one commit.
            stringKeys.forEach { key ->
                editor.remove(key)
            }
        }
        Result.Success(true)
    } catch (e: Throwable) {
        logger.log(e)
        Result.Failure(e.wrapException())
    }

    override suspend fun retrieve(key: IdentityTidDataSourceKey) = try {
        // A missing key yields a TransactionId with empty text, not a Failure.
        val preference = preferences.getString(buildKey(key), "")
        Result.Success(TransactionId(preference))
    } catch (e: Throwable) {
        logger.log(e)
        Result.Failure(e.wrapException())
    }

    override suspend fun upsert(key: IdentityTidDataSourceKey, value: TransactionId): Result<TransactionId, MxoException> = try {
        preferences.putString(buildKey(key), value.value)
        Result.Success(value)
    } catch (e: Throwable) {
        logger.log(e)
        Result.Failure(e.wrapException())
    }
}
