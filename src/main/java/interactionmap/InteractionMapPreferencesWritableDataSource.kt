/*
 * Reads and writes one InteractionMap as a JSON string in a preferences store. The storage key is
 * built from the thinstance, site key, touchpoint and optional release id of an
 * InteractionMapDataSourceKey. Both retrieve and upsert first reject keys that lack a touchpoint,
 * site key or thinstance. They then call buildKey and turn storage or JSON errors into a
 * Result.Failure. A null value is stored as an empty string, and retrieve reads an empty string
 * back as null. Each bulk or delete operation logs METHOD_NOT_SUPPORTED and returns a failure.
 */
package interactionmap

import app.diagnostics.ConfigMode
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

class InteractionMapPreferencesWritableDataSource internal constructor(
  private val preferences: PrefsStore,
  private val jsonFormat: Json,
  private val logger: Logger2,
) : Updater<InteractionMap?, InteractionMapDataSourceKey> {

  /**
   * Used both as the log tag and as context in the exceptions built here.
   */
  private val logTag = InteractionMapPreferencesWritableDataSource::class.java.simpleName

  fun buildKey(key: InteractionMapDataSourceKey): String {
    // The release id is appended only when its string form is non-blank. For thinstance "t1", site
    // key "s", a touchpoint printing as "WEB" and release id 7, the key is
    // "InteractionMap|t1|s|WEB|7". Without a release id it is "InteractionMap|t1|s|WEB".
    val suffix = if (!key.releaseId?.toString().isNullOrBlank()) "|${key.releaseId}" else ""
    return "InteractionMap|${key.thinstance?.value}|${key.siteKey?.value}|${key.touchpoint}$suffix"
  }

  override suspend fun deleteAll(): Result<Boolean, MxoException> {
    // Returns a failure without touching the store.
    logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, logTag, "deleteAll")
    return Result.Failure(MxoException(null, CoreErrorCode.METHOD_NOT_SUPPORTED, logTag, "deleteAll"))
  }

  override suspend fun delete(key: InteractionMapDataSourceKey): Result<Boolean, MxoException> {
    logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, logTag, "delete")
    return Result.Failure(MxoException(null, CoreErrorCode.METHOD_NOT_SUPPORTED, logTag, "delete"))
  }

  override suspend fun retrieve(key: InteractionMapDataSourceKey): Result<InteractionMap?, MxoException> {
    return try {
      // This return leaves the function directly, so an invalid key is logged once here and not
      // again by the outer catch.
      if (key.touchpoint?.toString().isNullOrBlank() ||
        key.siteKey?.value.isNullOrBlank() ||
        key.thinstance?.value?.toString().isNullOrBlank()
      ) {
        logger.log(ConfigMode.INVALID_KEY_FOR_OPERATION, null, key, "$logTag#retrieve")
        return Result.Failure(
          MxoException(null, ConfigMode.INVALID_KEY_FOR_OPERATION, key, "$logTag#retrieve"),
        )
      }

      val storageKey = buildKey(key)
      val result = try {
        // An empty string gives Success(null), whether nothing was ever stored or a null was
        // upserted.
        if (preferences.getString(storageKey).isNotEmpty()) {
          jsonFormat.decodeFromString<InteractionMap>(preferences.getString(storageKey))
        } else {
          null
        }
      } catch (ex: Throwable) {
        // Decode errors are rethrown as ERROR_SERIALIZING so the outer catch logs them and returns
        // them as a Failure.
        throw MxoException(ex, PreferencesErrorCode.ERROR_SERIALIZING)
      }

      Result.Success(result)
    } catch (ex: Throwable) {
      logger.logError(ex)
      Result.Failure(ex.wrapException())
    }
  }

  override suspend fun retrieveAll(key: InteractionMapDataSourceKey?): Result<List<InteractionMap?>, MxoException> {
    logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, logTag, "retrieveAll")
    return Result.Failure(MxoException(null, CoreErrorCode.METHOD_NOT_SUPPORTED, logTag, "retrieveAll"))
  }

  override suspend fun upsert(key: InteractionMapDataSourceKey, value: InteractionMap?): Result<InteractionMap?, MxoException> {
    return try {
      if (key.touchpoint?.toString().isNullOrBlank() ||
        key.siteKey?.value.isNullOrBlank() ||
        key.thinstance?.value?.toString().isNullOrBlank()
      ) {
        logger.log(ConfigMode.INVALID_KEY_FOR_OPERATION, null, key, "$logTag#update")
        return Result.Failure(
          MxoException(null, ConfigMode.INVALID_KEY_FOR_OPERATION, key, "$logTag#update"),
        )
      }

      val storageKey = buildKey(key)
      try {
        preferences.putString(
          storageKey,
          value?.let { jsonFormat.encodeToString(it) } ?: "",
        )
      } catch (ex: Throwable) {
        throw MxoException(ex, PreferencesErrorCode.ERROR_SERIALIZING)
      }

      // On success the value passed in is returned, not a reread of the store.
      Result.Success(value)
    } catch (ex: Throwable) {
      logger.logError(ex)
      Result.Failure(ex.wrapException())
    }
  }
}
