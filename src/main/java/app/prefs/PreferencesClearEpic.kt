/*
 * Builds an epic that clears the shared preferences file named by each PrefValue.StringValue
 * action, using the string as the file name. The clear runs on the IO dispatcher, because flowOn
 * moves only the operators above it. Failures are logged instead of thrown, so the stream keeps
 * running, and each handled action emits one NoOp.
 */
package app.prefs

import android.content.Context
import app.diagnostics.PreferencesErrorCode
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.epic.EpicOutput
import app.epic.EpicOutput.NoOp
import app.logging2.Logger2
import app.store.AppState
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPhoneConfiguration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * The state argument is ignored; only the service locator and the action stream are used.
 */
internal fun preferencesClearEpic(
    dispatchers: DispatcherProvider,
    logger: Logger2
): Epic<AppState> = Epic { serviceLocator, actions, _ ->
    clearEpicFlow(dispatchers, logger, serviceLocator, actions)
}

private fun clearEpicFlow(
    dispatchers: DispatcherProvider,
    logger: Logger2,
    serviceLocator: ServiceLocator,
    actions: Flow<Any>
): Flow<EpicOutput> =
    actions
        .filter { it is PrefValue.StringValue }
        .map { (it as PrefValue.StringValue).value }
        .onEach { sharedPreferencesName ->
            @Suppress("TooGenericExceptionCaught")
            try {
                // A missing entry, or one that is not a Context, gives null rather than a cast
                // exception, so it ends in the NULL_PREFERENCES log.
                val context = serviceLocator.locate(
                    ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_CONTEXT
                ) as? Context
                val sharedPreferences =
                    context?.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
                // Null when no context or preferences were available to clear
                val result = @Suppress("UnsafeThirdPartyFunctionCall")
                sharedPreferences
                    ?.edit()
                    ?.clear()
                    ?.apply()
                if (result == null) {
                    logger.log(PreferencesErrorCode.NULL_PREFERENCES, null, sharedPreferencesName)
                }
            } catch (ex: Exception) {
                // Catching here keeps one failed clear from ending the whole action flow.
                logger.log(
                    PreferencesErrorCode.ERROR_CLEARING_SHARED_PREFERENCES_NAMED,
                    ex,
                    sharedPreferencesName
                )
            }
        }.flowOn(dispatchers.io)
            .map { NoOp } // End pipeline with a no-op output
