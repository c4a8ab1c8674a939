/*
 * Plugs the configuration-success state into a shared map-based store. install wraps the existing
 * root reducer, so each action passes first through the earlier chain and then through reduce for
 * this slice, and the result is written back under a fixed key. selectState reads that slice back
 * out, and install may run at most once per ReducerConfig.
 */
package app.capture.configsuccess

import app.capture.configsuccess.ConfigurationAction.ResetAction
import app.capture.configsuccess.ConfigurationAction.SetConfigurationSuccessHeader
import app.capture.configsuccess.ConfigurationAction.SetConfigurationSuccessMessage
import com.zalbetia.mxo.internal.designtime.capture.configurationsuccess.state.CaptureConfigurationSuccessState
import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig

/**
 * map-based state 内でこの状態を格納するキー。[CaptureConfigurationSuccessState] のクラス名を使用します。
 */
private val stateKey = CaptureConfigurationSuccessState::class.simpleName!!

/**
 * [CaptureConfigurationSuccessState] と [ConfigurationAction] オブジェクトから新しい [CaptureConfigurationSuccessState] を生成する reducer。
 */
internal val reducer: Reducer<CaptureConfigurationSuccessState>
    get() = Reducer { state, action ->
        reduce(state, action)
    }

/**
 * [reducer] を指定された [ReducerConfig] の既存の reducer とチェーンし、
 * map-based state の [stateKey] の下でこの状態を管理するように構成します。
 */
internal fun ReducerConfig.install() {
    val key = stateKey
    val stateReducer = app.capture.configsuccess.reducer
    require(keys.add(key)) { "Key $key has already been added." }
    // Captured before reassignment so the new root calls the earlier chain rather than itself,
    // which would recurse without end.
    val previousReducer = rootReducer
    rootReducer = Reducer { state, action ->
        val mapState = requireNotNull(previousReducer.reduce(state, action)) {
            "expected state returned for map based state"
        }
        // A missing value or one of another type is read as null, and whatever the sub-reducer
        // returns is stored under the key.
        mapState.put(key, stateReducer.reduce(mapState.asMap()[key] as? CaptureConfigurationSuccessState, action))
        mapState
    }
}

/**
 * Reset always yields null, and other non-configuration actions pass the state through. Header and
 * message actions start from a default state when there is none: null plus
 * SetConfigurationSuccessHeader("Done") gives a default state whose header is "Done".
 */
private fun reduce(state: CaptureConfigurationSuccessState?, action: Any): CaptureConfigurationSuccessState? {
    return when (action) {
        is ConfigurationAction -> {
            val newState = state ?: CaptureConfigurationSuccessState()

            when (action) {
                is SetConfigurationSuccessHeader -> newState.copy(header = action.header)
                is SetConfigurationSuccessMessage -> newState.copy(message = action.message)
                ResetAction -> null
            }
        }
        else -> state
    } ?: when (action) {
        ResetAction -> null
        else -> state
    }
}

/**
 * [install] 関数で構成された map-based state から [CaptureConfigurationSuccessState] を取り出します。
 *
 * @param state [ReducerConfig] の map-based state。
 * @return マップに格納された [CaptureConfigurationSuccessState] オブジェクト。指定された [state] パラメーターが null の場合、または状態が存在しない場合は null を返します。
 */
internal fun selectState(state: MapState?): CaptureConfigurationSuccessState? {
    // A value of another type under the key also yields null.
    return state?.let {
        it.asMap()[stateKey] as? CaptureConfigurationSuccessState
    }
}
