/*
 * Keeps saved client credentials as one JSON-encoded list under a single preferences key, and
 * exposes them through the Updater contract. Every read decodes the whole list and every write
 * re-encodes and replaces it. Entries are matched by site key value plus the string form of the
 * thinstance value. Bulk read and bulk delete are not supported and always fail. With no
 * PrefsStore, reads see an empty list and writes do nothing, so delete and upsert still report
 * success.
 */
package app.auth

import app.config.SiteKey
import app.config.Thinstance
import app.diagnostics.ActionErrorCode
import app.diagnostics.CoreErrorCode
import app.diagnostics.PreferencesErrorCode
import app.logging2.Logger2
import app.prefs.PrefsStore
import app.state.effects.Updater
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import java.net.URI
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ClientCredentialsPreferencesDataSource(
    private val store: PrefsStore?,
    private val jsonFormat: Json,
    private val logger: Logger2
) : Updater<ClientCredentials, ClientCredentialsDataSourceKey>
{
    companion object
    {
        // Every entry shares this one key, so each save overwrites all stored credentials at once.
        private const val KEY_CREDENTIALS = "credentials-list"
    }
    
    private val tag: String = ClientCredentialsPreferencesDataSource::class.simpleName.toString()
    
    // Saved list, or an empty one when there is no store or nothing was saved.
    private suspend fun retrieveCredentials(): List<ClientCredentials>
    {
        val prefs = store ?: return mutableListOf()
        
        val list = try
        {
            // The stored string is fetched twice, once for the emptiness test and once for
            // decoding; an empty value counts as nothing saved and is not passed to the decoder.
            if (prefs.getString(KEY_CREDENTIALS).isNotEmpty())
            {
                jsonFormat.decodeFromString<List<ClientCredentials>?>(prefs.getString(KEY_CREDENTIALS))
            }
            else
            {
                null
            }
        }
        catch (throwable: Throwable)
        {
            // Decoding failures, such as malformed JSON, become MxoException with
            // ERROR_SERIALIZING; delete, retrieve and upsert catch Exception around these calls
            // and return a Failure.
            throw MxoException(
                throwable,
                PreferencesErrorCode.ERROR_SERIALIZING
            )
        }
        
        return list ?: mutableListOf()
    }
    
    private suspend fun saveCredentials(list: List<ClientCredentials>)
    {
        // A missing store makes the save a silent no-op rather than an error.
        val prefs = store ?: return
        
        try
        {
            val json = jsonFormat.encodeToString<List<ClientCredentials>>(list)
            
            prefs.putString(
                KEY_CREDENTIALS,
                json
            )
        }
        catch (throwable: Throwable)
        {
            throw MxoException(
                throwable,
                PreferencesErrorCode.ERROR_SERIALIZING
            )
        }
    }
    
    /**
     * Logs the unsupported call and then always fails; stored preferences are left untouched.
     */
    override suspend fun deleteAll(): Result<Boolean, MxoException>
    {
        logger.log(
            CoreErrorCode.METHOD_NOT_SUPPORTED,
            null,
            tag,
            "deleteAll"
        )
        
        return Result.Failure(
            MxoException(
                null,
                CoreErrorCode.METHOD_NOT_SUPPORTED,
                tag,
                "deleteAll"
            )
        )
    }
    
    override suspend fun delete(key: ClientCredentialsDataSourceKey): Result<Boolean, MxoException>
    {
        return try
        {
            // Both key parts are required for matching, so a partial key fails before preferences
            // are read.
            if (key.siteKey == null || key.thinstance == null)
            {
                return Result.Failure(
                    MxoException(
                        null,
                        ActionErrorCode.ERROR_MODIFYING_CREDENTIALS_IN_PREFERENCES,
                        "siteKey or thinstance was null"
                    )
                )
            }
            
            val list = retrieveCredentials()
            // Every entry matching both parts is removed. If nothing matches, the unchanged list
            // is still written back and the result is Success(true).
            val filtered = list.filterNot {
                
                it.siteKey?.value == key.siteKey?.value &&
                it.thinstance?.value.toString() == key.thinstance?.value.toString()
            }
            
            saveCredentials(filtered)
            
            Result.Success(true)
        }
        catch (exception: Exception)
        {
            Result.Failure(exception.wrapException())
        }
    }
    
    override suspend fun retrieve(key: ClientCredentialsDataSourceKey): Result<ClientCredentials, MxoException>
    {
        return try
        {
            if (key.siteKey == null || key.thinstance == null)
            {
                // Missing key parts and a missing entry both fail; callers read that as no
                // stored credentials.
                return Result.Failure(MxoException(null, ActionErrorCode.LOAD_REMEMBER_ME_FAILURE, "siteKey or thinstance was null"))
            }
            
            // Uses the same match rule as delete and returns the first hit. Stored [A, B], both
            // matching, yields A.
            retrieveCredentials().firstOrNull {
                    
                    it.siteKey?.value == key.siteKey?.value &&
                    it.thinstance?.value.toString() == key.thinstance?.value.toString()
                }?.let { Result.Success(it) }
                ?: Result.Failure(MxoException(null, ActionErrorCode.LOAD_REMEMBER_ME_FAILURE, "No stored credentials"))
        }
        catch (exception: Exception)
        {
            Result.Failure(exception.wrapException())
        }
    }
    
    /**
     * Logs the unsupported call and then always fails, whatever key is given.
     */
    override suspend fun retrieveAll(key: ClientCredentialsDataSourceKey?): Result<List<ClientCredentials>, MxoException>
    {
        logger.log(
            CoreErrorCode.METHOD_NOT_SUPPORTED,
            null,
            tag,
            "retrieveAll"
        )
        
        return Result.Failure(
            MxoException(
                null,
                CoreErrorCode.METHOD_NOT_SUPPORTED,
                tag,
                "retrieveAll"
            )
        )
    }
    
    override suspend fun upsert(key: ClientCredentialsDataSourceKey,
        value: ClientCredentials): Result<ClientCredentials, MxoException>
    {
        return try
        {
            val cred = value?.copy() ?: ClientCredentials(
                username = Username(""),
                password = Password(""),
                siteKey = SiteKey.empty,
                thinstance = Thinstance(URI(""))
            )
    
            // Replacement is decided by siteKeyIsValidAndSameAs on each stored entry, and the key
            // argument takes no part in it. The new entry is always appended last: stored [A, B],
            // with only A matching, becomes [B, cred].
            val newList = retrieveCredentials()
                .filterNot { it.siteKeyIsValidAndSameAs(cred) }
                .plus(cred)
    
            saveCredentials(newList)
    
            Result.Success(cred)
        }
        catch (exception: Exception)
        {
            // Serialization or preference errors from the read or the write are wrapped into the
            // returned Failure rather than thrown.
            Result.Failure(exception.wrapException())
        }
    }
}
