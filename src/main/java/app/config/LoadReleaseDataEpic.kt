/*
 * Builds an epic that reloads design-time releases when an SDK mode change or touchpoint reset
 * arrives. Each trigger reads the current state and stops unless the device is online, has an
 * authorization result and is in preview mode. It then asks a service-located retriever for all
 * releases of the current workspace. Non-archived releases become a load-success action.
 * Exceptions are logged and turned into a system error action, and the work runs on the IO
 * dispatcher.
 */
package app.config

import app.dispatchers.DispatcherProvider
import app.designtime.workspace.idSelector
import app.diagnostics.TouchpointErrorCode
import app.auth.AuthorizationStateSelectors
import app.epic.Epic
import app.logging2.Logger2
import app.state.effects.Retriever
import app.store.MapState
import xb.GetState
import app.util.MxoException
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest
import network.state.hasInternetSelector

fun designTimeLoadReleaseDataEpic(epicDispatchers: DispatcherProvider): Epic<MapState> {
  return Epic { serviceLocator, actions, getState -> createEpicFlow(epicDispatchers, serviceLocator, actions, getState) }
}

private fun createEpicFlow(
  epicDispatchers: DispatcherProvider,
  serviceLocator: ServiceLocator,
  actions: Flow<Any?>,
  getState: GetState<MapState>): Flow<Any?> {

  val filteredActions = ActionFilterFlow(actions)

  // mapLatest cancels a retrieval still in progress when a newer trigger arrives, so only the
  // latest trigger's result is emitted.
  val flow: Flow<Any?> = filteredActions.mapLatest { action: Any? ->
    val state = getState()
    val hasInternet = hasInternetSelector(state)
    val workspaceId = idSelector(state)

    // Returning null means emit nothing, because filterNotNull below removes it.
    if (!hasInternet) { return@mapLatest null }
    if (!AuthorizationStateSelectors.hasResultSelector(state)) { return@mapLatest null }
    if (!inPreviewMode(state)) { return@mapLatest null }

    // A missing or differently typed data source yields no action rather than an error.
    val retriever = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_RELEASE_DATA_SOURCE) as? Retriever<Release, ReleaseDataSourceKey> ?: return@mapLatest null

    val result: Result<List<Release>, MxoException> = retriever.retrieveAll(ReleaseDataSourceKey(workspaceId, true))

    when (result) {
      is Result.Success -> {
        // A null success value becomes an empty list, so a success action is still emitted.
        val releases = result.value?.filter { rel -> rel.status != ExperienceStatus.ARCHIVED } ?: listOf()

        ReleasesLoadResult.ReleasesLoadSuccess(releases)
      }

      else -> {
        // A failed retrieval emits nothing and is not reported as an error.
        null
      }
    }
  }

  // catch completes the flow after emitting the error action, so later triggers are not processed.
  return flow.filterNotNull().catch { throwable ->
    val designTimeLogger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT

    designTimeLogger.log(throwable)

    emit(systemErrorAction(TouchpointErrorCode.ERROR_FETCH_ALL_RELEASES, throwable))
  }.flowOn(epicDispatchers.io)
}
