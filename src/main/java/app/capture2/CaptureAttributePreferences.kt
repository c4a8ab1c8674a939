package app.capture2

import app.dispatchers.DispatcherProvider
import app.diagnostics.CoreErrorCode
import app.logging2.Logger2
import app.prefs.PrefEntry
import app.prefs.PrefEntry.Key as PrefKey
import app.state.effects.Retriever
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

// ---------------------------------------------------------------------------------------------
// pref retrieval for capture attributes
// ---------------------------------------------------------------------------------------------

internal fun buildPreferencePath(
    belongsTo: String,
    name: String,
): String =
    "/pref/$belongsTo/$name"

/**
 * Example: belongsTo "user" and name "theme" give "/pref/user/theme"; capture references must
 * match this form.
 */
internal fun preferencePathFor(preference: PrefEntry): String =
    buildPreferencePath(
        belongsTo = preference.belongsTo,
        name = preference.name
    )

// ---------------------------------------------------------------------------------------------
// preferenceCaptures = capture attribute to pref path
// ---------------------------------------------------------------------------------------------
internal fun Retriever<PrefEntry, PrefKey>.retrieveCaptureAttributePreferenceValues(
    preferenceCaptures: Map<String, String>
): Map<String, String> {
    val services = ServiceLocator.getInstance()
    // Null only when no service locator exists; the IO block then falls back to Dispatchers.IO.
    val dispatchers: DispatcherProvider? = services?.let { locator ->
        val located = locator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider
            ?: DispatcherProvider.DEFAULT
        // log/handle not being able to locate
        if (located == null) {
            val logger = locator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
            (logger ?: Logger2.Companion).log(
                CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
                null,
                DispatcherProvider::class.simpleName
            )
        }
        located
    }
    // load prefs
    val prefsByReference: Map<String, String> =
        runBlocking {
            // runBlocking holds the caller's thread until every preference has been read.
            withContext(dispatchers?.io ?: Dispatchers.IO) {
                val result = retrieveAll()
                // A failed read yields no captures at all rather than an error.
                when (result) {
                    is Result.Failure -> emptyMap()
                    is Result.Success -> {
                        // A null list counts as empty; if two entries share a path, the later one
                        // wins.
                        result.value
                            ?.associate { entry -> preferencePathFor(entry) to entry.stringValue }
                            ?: emptyMap()
                    }
                }
            }
        }
    // join captures to preferences by reference
    return preferenceCaptures.mapNotNull { (attribute, reference) ->
        val value = prefsByReference[reference]
        // Attributes whose reference matches no preference are dropped, so the result never holds
        // null values.
        if (value == null) null else attribute to value
    }.toMap()
}
