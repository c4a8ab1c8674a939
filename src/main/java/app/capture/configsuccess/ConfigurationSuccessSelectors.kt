package app.capture.configsuccess

import com.zalbetia.mxo.internal.designtime.capture.configurationsuccess.state.CaptureConfigurationSuccessState
import app.selector.Selector
import app.store.MapState
import memoize.memoizeSingle

/**
 * [MapState] から [CaptureConfigurationSuccessState] を抽出するセレクター。
 */
private val stateSelector: Selector<MapState, CaptureConfigurationSuccessState?> =
    Selector { state -> selectState(state) }

/**
 * [ConfigurationMessageSelector] を適用して、[CaptureConfigurationSuccessState] からヘッダーを決定します。
 * 結果は [memoizeSingle] でメモ化されます。
 */
val headerSelector = memoizeSingle(stateSelector, ConfigurationMessageSelector)

/**
 * [ConfigurationHeaderSelector] を適用して、[CaptureConfigurationSuccessState] からメッセージを決定します。
 * 結果は [memoizeSingle] でメモ化されます。
 */
val messageSelector = memoizeSingle(stateSelector, ConfigurationHeaderSelector)
