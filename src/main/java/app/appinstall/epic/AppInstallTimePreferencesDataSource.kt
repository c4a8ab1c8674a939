/*
 * Keeps one install-time Long in the preferences store and implements the Updater contract around
 * it. Every call ignores its key argument and uses the same fixed preference key. retrieve and
 * upsert turn any thrown error into a Failure instead of letting it escape. retrieveAll, delete
 * and deleteAll only log a not-supported code and return a Failure, so callers can read and
 * overwrite the time but cannot list or remove it.
 */
package app.appinstall.epic

import app.diagnostics.CoreErrorCode
import app.logging2.Logger2
import app.prefs.PrefsStore
import app.state.effects.Updater
import app.util.MxoException
import app.util.Result
import app.util.Result.Failure
import app.util.Result.Success
import app.util.wrapException

/**
 * Every NoParamsSingleton key maps to this one preference, so there is exactly one stored value.
 */
private const val APP_INSTALL_TIME_GENERIC_KEY = "app-install-time-generic-key"

internal class AppInstallTimePreferencesDataSource(
    private val preferences: PrefsStore,
    private val logger: Logger2,
) : Updater<Long, NoParamsSingleton> {

    private val tag = AppInstallTimePreferencesDataSource::class.simpleName

    override suspend fun retrieve(key: NoParamsSingleton): Result<Long, MxoException> =
        try {
            // A time that was never written reads back as 0L, so callers cannot tell an unset time
            // from a stored zero.
            Success(preferences.getLong( APP_INSTALL_TIME_GENERIC_KEY, 0L))
        } catch (throwable: Throwable) {
            Failure(throwable.wrapException())
        }

    override suspend fun upsert(key: NoParamsSingleton, value: Long): Result<Long, MxoException> =
        try {
            preferences.putLong( APP_INSTALL_TIME_GENERIC_KEY, value)
            // This returns the value that was passed in; it does not read the store again to
            // confirm the write.
            Success(value)
        } catch (throwable: Throwable) {
            Failure(throwable.wrapException())
        }

    override suspend fun retrieveAll(key: NoParamsSingleton?): Result<List<Long>, MxoException> {
        // The log entry is written before the Failure is built, so each unsupported call leaves a
        // trace even if the caller ignores the result.
        logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "retrieveAll")
        return Failure(MxoException(
            null,
            CoreErrorCode.METHOD_NOT_SUPPORTED,
            "$tag",
            "retrieveAll",
        ))
    }

    override suspend fun delete(key: NoParamsSingleton): Result<Boolean, MxoException> {
        logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "delete")
        return Failure(MxoException(
            null,
            CoreErrorCode.METHOD_NOT_SUPPORTED,
            "$tag",
            "delete",
        ))
    }

    override suspend fun deleteAll(): Result<Boolean, MxoException> {
        logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "deleteAll")
        return Failure(MxoException(
            null,
            CoreErrorCode.METHOD_NOT_SUPPORTED,
            "$tag",
            "deleteAll",
        ))
    }
}
