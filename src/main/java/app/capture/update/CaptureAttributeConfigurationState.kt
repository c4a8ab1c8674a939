/*
 * Keeps the capture attribute configuration state inside the map-based store state, under a key
 * taken from the state class's name. register wraps the existing root reducer so that each action
 * first goes through the earlier reducers and then through reduce, and the result is written back
 * under that key. stateFrom reads the state back with the same key.
 */
package app.capture.update

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.capture.attribute.configuration.state.CaptureAttributeConfigurationState

/**
 * register and stateFrom both use this key, so writes and reads go to the same map entry.
 */
private val stateKey = CaptureAttributeConfigurationState::class.simpleName!!

// Chains this state's reducer onto the map-based root reducer under its own key.
fun ReducerConfig.register() {
    val key = stateKey
    val stateReducer = reducer()
    // keys.add returns false for a key already present, so registering twice fails at once instead
    // of chaining the reducer a second time.
    require(keys.add(key)) { "Key $key has already been added." }
    val previous = reducer
    reducer = Reducer { mapState, action ->
        val newState = requireNotNull(previous.reduce(mapState, action)) { "expected state returned for map based state" }
        // A missing or differently typed entry casts to null, and reduce turns that into a default
        // state on the first update action.
        newState.put(key, stateReducer.reduce(newState.map[key] as? CaptureAttributeConfigurationState, action))
        newState
    }
}

internal fun reducer() = Reducer<CaptureAttributeConfigurationState> { previous, action ->
    reduce(previous, action)
}

private fun reduce(previous: CaptureAttributeConfigurationState?, action: Any): CaptureAttributeConfigurationState? =
    if (action !is CaptureAttributeUpdate) {
        // Actions that are not CaptureAttributeUpdate leave the state as it was, including when it
        // is null.
        previous
    } else {
        val state = previous ?: CaptureAttributeConfigurationState()
        (when (action) {
            is CaptureAttributeUpdate.UpdateCaptureAttribute -> state.copy(captureAttribute = action.captureAttribute)
            is CaptureAttributeUpdate.UpdateCaptureAttributeElveLor -> state.copy(elveLor = action.elveLor)
            is CaptureAttributeUpdate.UpdateCaptureAttributeName -> state.copy(captureAttribute = state.captureAttribute.copy(name = action.name?.value))
            is CaptureAttributeUpdate.UpdateCaptureAttributeEnabled -> state.copy(captureAttribute = state.captureAttribute.copy(enabled = action.enabled))
            is CaptureAttributeUpdate.UpdateCaptureAttributeInteractionId -> state.copy(captureAttribute = state.captureAttribute.copy(interactionId = action.interactionId))
            is CaptureAttributeUpdate.UpdateCaptureAttributePath -> state.copy(captureAttribute = state.captureAttribute.copy(pointPath = action.pointPath))
            is CaptureAttributeUpdate.UpdateCaptureAttributeElementType -> state.copy(captureAttribute = state.captureAttribute.copy(elementType = action.elementType))
            is CaptureAttributeUpdate.UpdateExistingId -> state.copy(existingId = action.id)
            is CaptureAttributeUpdate.SetOriginalCaptureAttribute -> state.copy(originalCaptureAttribute = action.captureAttribute)
            // For NoUpdate the when yields null and the elvis also yields null, so the stored
            // state is cleared. Every other branch returns a non-null copy, so the fallback to
            // previous is never reached.
            CaptureAttributeUpdate.NoUpdate -> null
        } ?: if (action is CaptureAttributeUpdate.NoUpdate) null else previous)
    }

internal fun stateFrom(mapState: MapState?): CaptureAttributeConfigurationState? = mapState?.map?.get(stateKey) as? CaptureAttributeConfigurationState
