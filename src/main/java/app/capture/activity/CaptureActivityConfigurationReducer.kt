/*
 * Keeps a CaptureActivityConfigurationState slice inside a MapState, stored under the simple name
 * of that class. registerReducer wraps the configured map reducer, so each action runs first
 * through that reducer and then through the slice reducer. The slice reducer's result is stored
 * back under the key, and extractState reads the slice back from the map. The slice reducer turns
 * each CaptureActivityUpdate into a copied state and returns the state unchanged for any other
 * action.
 */
package app.capture.activity

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.capture.activity.state.CaptureActivityConfigurationState

/**
 * Registers a [Reducer] under the [stateKey], wrapping the reducer already configured for the [MapState].
 */
internal fun ReducerConfig.registerReducer() {
    // Because the key is a class name, a MapState can hold only one slice of this type.
    val key = stateKey
    val stateReducer = reducer()
    // Registering a second time throws IllegalArgumentException, since add returns false for a key
    // already in the set.
    require(keys.add(key)) { "Key $key has already been added." }
    // The earlier reducer is captured before reducer is replaced, so the wrapper calls it
    // instead of calling itself.
    val previousReducer = reducer
    reducer = object : Reducer<MapState> {
        override fun reduce(state: MapState?, action: Any): MapState {
            // The earlier reducers run first and must return a map. The slice is then read from
            // that returned map, not from the incoming state.
            val mapState = requireNotNull(previousReducer.reduce(state, action)) {
                "expected state returned for map based state"
            }
            // An absent entry, or one of another type, is passed in as null. The map returned by
            // the earlier reducer is written to and then returned as the new state.
            mapState.put(
                key,
                stateReducer.reduce(mapState.asMap()[key] as? CaptureActivityConfigurationState, action)
            )
            return mapState
        }
    }
}

/**
 * Creates the [Reducer] for the [CaptureActivityConfigurationState].
 */
internal fun reducer(): Reducer<CaptureActivityConfigurationState?> =
    Reducer { state, action -> reduce(state, action) }

/**
 * Applies [CaptureActivityUpdate] actions to a copy of the state.
 */
private fun reduce(state: CaptureActivityConfigurationState?, action: Any): CaptureActivityConfigurationState? =
    when (action) {
        is CaptureActivityUpdate -> {
            // An update on an absent slice starts from a default state. Nothing still yields null,
            // which clears the slice.
            val state = state ?: CaptureActivityConfigurationState()
            val newState: CaptureActivityConfigurationState? =  when (action) {
                is CaptureActivityUpdate.Nothing -> null
                is CaptureActivityUpdate.CaptureActivity -> state.copy(captureActivity = action.captureActivity)
                is CaptureActivityUpdate.ActivityType -> {
                    // Most field updates dereference captureActivity with !!, so a CaptureActivity
                    // update must have set it first or a NullPointerException is thrown. Only
                    // CaptureActivity, ExistingId, OriginalCaptureActivity and Nothing skip that
                    // dereference. The activity type is kept both on the nested activity and on
                    // the state.
                    state.copy(
                        captureActivity = state.captureActivity!!.copy(activityType = action.activityType),
                        activityType = action.activityType
                    )
                }
                is CaptureActivityUpdate.Name -> {
                    state.copy(
                        captureActivity = state.captureActivity!!.copy(
                            name = action.name
                        )
                    )
                }
                is CaptureActivityUpdate.Proposition -> {
                    // Proposition and elveLor exclude each other. Setting a proposition clears
                    // elveLor on both the nested activity and the state.
                    state.copy(
                        captureActivity = state.captureActivity!!.copy(
                            proposition = action.proposition,
                            elveLor = null
                        ),
                        proposition= action.proposition,
                        elveLor = null
                    )
                }
                is CaptureActivityUpdate.ExistingId -> state.copy(existingId = action.id)
                is CaptureActivityUpdate.Completion -> {
                    state.copy(
                        captureActivity = state.captureActivity!!.copy(completion = action.completion)
                    )
                }
                is CaptureActivityUpdate.Enabled -> {
                    state.copy(
                        captureActivity = state.captureActivity!!.copy(enabled = action.enabled)
                    )
                }
                is CaptureActivityUpdate.InteractionId -> state.copy(
                    captureActivity = state.captureActivity!!.copy(
                        interactionId = action.interactionId
                    )
                )
                is CaptureActivityUpdate.ActivityPointType -> state.copy(
                    captureActivity = state.captureActivity!!.copy(
                        activityPointType = action.activityPointType
                    )
                )
                is CaptureActivityUpdate.Path -> {
                    state.copy(
                        captureActivity = state.captureActivity!!.copy(
                            path= action.path)
                    )
                }
                is CaptureActivityUpdate.ElveLor -> {
                    // This is the reverse of Proposition. For example, with proposition p and no
                    // elveLor, ElveLor(x) leaves proposition null and elveLor x at both levels.
                    state.copy(
                        captureActivity = state.captureActivity!!.copy(
                            proposition = null,
                            elveLor = action.elveLor
                        ),
                        proposition = null,
                        elveLor = action.elveLor
                    )
                }
                is CaptureActivityUpdate.OriginalCaptureActivity -> state.copy(captureActivityOriginal = action.captureActivity)
            }
            // Only Nothing produces null here. Every other branch returns a new object built with
            // copy.
            newState
        }
        is CaptureActivityUpdate.Nothing -> null
        else -> state
    }

/**
 * Key of the [CaptureActivityConfigurationState] within the [MapState].
 */
private val stateKey = CaptureActivityConfigurationState::class.simpleName!!

/**
 * Extracts the [CaptureActivityConfigurationState] from the given [MapState] under the
 * [stateKey] defined above.
 */
internal fun MapState?.extractState(): CaptureActivityConfigurationState? =
    this?.asMap()?.get(stateKey) as? CaptureActivityConfigurationState
