/*
 * Turns design-time selections of customer attributes into update actions for the map store. Each
 * epic narrows the action flow to ItemSelected events, keeps one exact key, casts the item to
 * ElveLor and wraps it; the two differ only in key and update type. The locator and state getter
 * are passed through but never read.
 */
package app.capture.update

import app.capture.activity.CaptureActivityUpdate
import app.epic.Epic
import xb.GetState
import app.store.MapState
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiEvent
import com.zalbetia.mxo.internal.services.ServiceLocator
import elvelor.ElveLor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

/**
 * Matches only the key ending in _FOR_CAPTURE_ACTIVITY, so selections from the plain attribute
 * list never reach this flow.
 */
fun captureAttributeConfigurationEventsForCaptureActivityMapEpic(): Epic<MapState> =
    Epic { locator, actions, getState -> captureActivityFlow(locator, actions, getState) }

/**
 * A matching event whose item is not a ElveLor is dropped silently, emitting no update.
 */
private fun captureActivityFlow(
    locator: ServiceLocator,
    actions: Flow<Any>,
    getState: GetState<MapState>,
): Flow<CaptureActivityUpdate.ElveLor> = actions
    .filterIsInstance<DesignTimeUiEvent.ItemSelected>()
    .filter { event -> event.key == "CUSTOMER_ATTRIBUTE_LIST_ATTRIBUTE_SELECTED_FOR_CAPTURE_ACTIVITY" }
    .mapNotNull { event -> event.item as? ElveLor }
    .map { attribute -> CaptureActivityUpdate.ElveLor(attribute) }

/**
 * Keys are compared with ==, so one selection event feeds at most one of these two epics.
 */
fun captureAttributeConfigurationEventsMapEpic(): Epic<MapState> =
    Epic { locator, actions, getState -> attributeFlow(locator, actions, getState) }

private fun attributeFlow(
    locator: ServiceLocator,
    actions: Flow<Any>,
    getState: GetState<MapState>,
): Flow<CaptureAttributeUpdate.UpdateCaptureAttributeElveLor> = actions
    .filterIsInstance<DesignTimeUiEvent.ItemSelected>()
    .filter { event -> event.key == "CUSTOMER_ATTRIBUTE_LIST_ATTRIBUTE_SELECTED" }
    .mapNotNull { event -> event.item as? ElveLor }
    .map { attribute -> CaptureAttributeUpdate.UpdateCaptureAttributeElveLor(attribute) }
