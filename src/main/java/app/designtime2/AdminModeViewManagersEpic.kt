/*
 * Reacts to configuration, activity-lifecycle and pokerchip-stop actions by attaching the
 * design-time view managers to the current activity or destroying them. Matching actions are
 * handled one at a time on the main dispatcher. Each one reads the app state once to get the user
 * role and runtime flag, then calls updateViews, which looks up to four managers up in the service
 * locator and attaches or destroys each. Results come out as InteractionResult values, with
 * ActivityTypeSelection first. Any exception that escapes this work is logged and turned into an
 * ERROR_UPDATING_VIEWS error.
 */
package app.designtime2

import activitylifecycle.ActivityLifecycleUpdate
import activitylifecycle.ActivityState
import activitylifecycle.activitySelector
import android.app.Activity
import app.config.StoreAction
import app.config.UserRole
import app.config.runtimeOnly
import app.config.userType
import app.diagnostics.AdminViewError
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.logging2.Logger2
import app.store.AppState
import app.state.PokerchipAction
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiLifecycle
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/** Attaches or destroys the design-time view managers when the configuration or the activity changes. */
@Suppress("CyclomaticComplexMethod", "InjectDispatcher")
public fun designTimeViewManagersEpic(epicDispatchers: DispatcherProvider): Epic<AppState> =
  Epic { serviceLocator, actions, getState ->
    createEpicFlow(epicDispatchers, serviceLocator, actions, getState)
  }

@ExperimentalCoroutinesApi
private fun createEpicFlow(
  epicDispatchers: DispatcherProvider,
  serviceLocator: ServiceLocator,
  actions: Flow<Any?>,
  getState: () -> AppState,
): Flow<Any?> =
  actions
    .filter {
      // Only these four action types pass, so every other action produces nothing from this epic.
      it is ActivityLifecycleUpdate.ActivityLifecycleUpdateInfo ||
        it is StoreAction.ConfigUpdated ||
        it is ActivityLifecycleUpdate.ActivityDestroyed ||
        it is PokerchipAction.Stop
    }
    .flatMapMerge(1) {
      // With a concurrency of 1, each action's inner flow finishes before the next one starts, so
      // attach and destroy calls never interleave.
      adminModeViews(getState, it, serviceLocator)
        .catch { ex: Throwable ->
          val logger = serviceLocator?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
          logger.error(ex)
          // Exceptions that updateViews does not catch itself end here as an error result after
          // logging, such as those from reading state or from the pokerchip restart below.
          emit(InteractionResult.Error(AdminViewError.ERROR_UPDATING_VIEWS, ex))
        }
        .flowOn(epicDispatchers.main)
    }

@Suppress("CyclomaticComplexMethod", "LongMethod")
private fun adminModeViews(
  getState: () -> AppState,
  action: Any?,
  serviceLocator: ServiceLocator?,
): Flow<Any?> = flow {
  // State is read once when the inner flow starts, so every branch below sees the same snapshot.
  val finalState = getState()
  val finalUserType = userType(finalState)
  val finalChipUserFlag = runtimeOnly(finalState)
  val finalActivity: Activity? = activitySelector(finalState)
  // This flag is the opposite of finalChipUserFlag. Admin branches need runtimeOnly to be false
  // and user branches need it to be true, so an ADMIN in runtime-only mode gets no emission.
  val finalChipAdminFlag: Boolean = !runtimeOnly(finalState)
  when (action) {
    is StoreAction.ConfigUpdated -> {
      if (finalUserType == UserRole.ADMIN && finalChipAdminFlag) {
        emit(InteractionResult.ActivityTypeSelection)
        emit(updateViews(serviceLocator, true, finalActivity))
      } else if (finalUserType == UserRole.USER && finalChipUserFlag) {
        emit((InteractionResult.ActivityTypeSelection))
        emit(updateViews(serviceLocator, false, null))
      }
    }
    is ActivityLifecycleUpdate.ActivityLifecycleUpdateInfo -> {
      // An ADMIN whose activity is not RESUMED falls to the else-if, which only matches USER, so
      // nothing is emitted.
      if (
        finalUserType == UserRole.ADMIN &&
          finalChipAdminFlag &&
          action.activityInfo?.state == ActivityState.RESUMED
      ) {
        // update activity
        emit(InteractionResult.ActivityTypeSelection)
        emit(updateViews(serviceLocator, true, finalActivity))
      } else if (finalUserType == UserRole.USER && finalChipUserFlag) {
        emit((InteractionResult.ActivityTypeSelection))
        emit(updateViews(serviceLocator, false, null))
      }
    }
    is ActivityLifecycleUpdate.ActivityDestroyed -> {
      // Destruction runs here whatever the role or flag.
      emit(InteractionResult.ActivityTypeSelection)
      emit(updateViews(serviceLocator, false, null))
    }
  }
  // Destroy the pokerchip manager and attach it again to the current activity
  if (action is PokerchipAction.Stop) {
    // Stop is not matched by the when above, so this restart emits no result. A missing manager
    // skips it, and a null activity leaves the manager destroyed.
    val panel: DesignTimeUiLifecycle? =
      (serviceLocator?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_POKERCHIP_MANAGER, false) as? DesignTimeUiLifecycle)
    if (panel != null) {
      panel.destroy()
      val panelActivity = finalActivity
      if (panelActivity != null) {
        panel.attachActivity(panelActivity)
      }
    }
  }
}

@Suppress("ComplexMethod")
private fun locateViewManagers(serviceLocator: ServiceLocator?): List<DesignTimeUiLifecycle?> {
  // Each lookup is null when the locator is null or the entry is not a DesignTimeUiLifecycle.
  // Nulls stay in the list and the callers skip them.
  val adminMode: DesignTimeUiLifecycle? =
    (serviceLocator?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_HIGHLIGHTER_MANAGER, false)) as? DesignTimeUiLifecycle
  val panel: DesignTimeUiLifecycle? =
    (serviceLocator?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_POKERCHIP_MANAGER, false)) as? DesignTimeUiLifecycle
  val previewPanel: DesignTimeUiLifecycle? =
    (serviceLocator?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_PREVIEW_PANEL_MANAGER, false)) as? DesignTimeUiLifecycle
  val attributionOverlay: DesignTimeUiLifecycle? =
    (serviceLocator?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_POPOVER_MANAGER, false)) as? DesignTimeUiLifecycle

  return listOf(adminMode, panel, previewPanel, attributionOverlay)
}

@Suppress(
  "TooGenericExceptionCaught",
  "ReturnCount",
)
private fun updateViews(
  serviceLocator: ServiceLocator?,
  enableViews: Boolean,
  activity: Activity?,
): InteractionResult {
  return try {
    if (enableViews) {
      // Enabling without an activity returns an error before any manager is touched.
      if (activity != null) {
        locateViewManagers(serviceLocator).forEach { javaViewManager ->
          javaViewManager?.attachActivity(activity)
        }
        InteractionResult.Success
      } else {
        InteractionResult.Error(AdminViewError.ERROR_UPDATING_VIEWS)
      }
    } else {
      // Disabling destroys every located manager and reports Completed, not Success.
      locateViewManagers(serviceLocator).forEach { javaViewManager ->
        javaViewManager?.destroy()
      }
      InteractionResult.Completed
    }
  } catch (ex: Throwable) {
    // If one manager throws, the remaining managers are skipped, but the caller still gets an
    // error result rather than the exception.
    InteractionResult.Error(AdminViewError.ERROR_UPDATING_VIEWS, ex)
  }
}
