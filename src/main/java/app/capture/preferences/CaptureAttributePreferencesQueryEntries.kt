package app.capture.preferences

import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.prefs.PrefEntry
import app.state.effects.Retriever
import app.store.Dispatcher
import app.store.MapState
import app.thunk.ThunkAction
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPreferences
import designtime.loading.ActivityAction
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

/**
 * Queries the preference entry source for entries of type [PrefEntry].
 *
 * [ActivityAction.ActivityActionStarted] is dispatched when the query starts and [ActivityAction.ActivityActionFailed]
 * when it completes. The results are dispatched via [CapturePreferencesAction.UpdateAppPreferenceEntries]; on failure
 * an empty list is dispatched instead. For each activity dispatch "captureAttributePreferencesQueryEntries" is passed
 * as the activity name parameter.
 */
fun captureAttributePreferencesQueryEntries() = ThunkAction<MapState> { serviceLocator, dispatcher, _ ->
    queryEntries(serviceLocator, dispatcher)
}

/**
 * The flow runs only when collected, so no lookup or retrieval happens before then.
 */
private fun queryEntries(serviceLocator: ServiceLocator, dispatcher: Dispatcher) = flow {
    val repository = serviceLocator.locate<Retriever<PrefEntry, PrefEntry.Key>>(
        ServiceLocatorKeyPreferences.PREFERENCE_ENTRY_DATA_READABLE_SOURCE
    )

    // A missing repository yields a null result, handled as a failure below.
    val result = repository?.retrieveAll()
    // A failed result, or a success holding null, emits an empty list, so the update action always
    // carries a list.
    val prefEntriesToEmit = when (result) {
        is Result.Success -> result.value ?: emptyList()
        else -> emptyList()
    }
    emit(prefEntriesToEmit)
}.onStart {
    dispatcher.dispatch(ActivityAction.ActivityActionStarted("captureAttributePreferencesQueryEntries"))
}.onCompletion {
    // This sits before catch, so it runs after normal, failed or cancelled completion alike.
    dispatcher.dispatch(ActivityAction.ActivityActionFailed("captureAttributePreferencesQueryEntries"))
}.catch {
    val logger = (serviceLocator.locate<Logger2>(
        ServiceLocatorKeyCommon.COMMON_LOGGER
    ) ?: Logger2.DEFAULT)
    logger.error(it)
    // After an error the stored entries are still replaced, here by an empty list.
    emit(emptyList())
}.buffer(1).onEach {
    // flowOn is applied after this step, so these dispatches run on the io dispatcher too.
    dispatcher.dispatch(CapturePreferencesAction.UpdateAppPreferenceEntries(it))
}.flowOn(
    (serviceLocator.locate<DispatcherProvider>(
        ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS
    ) ?: DispatcherProvider.DEFAULT)
        .io)
