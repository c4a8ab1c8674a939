/*
 * Maps a possibly null state to its message text, with the literal "Error" as the fallback.
 */
package app.capture.configsuccess

import com.zalbetia.mxo.internal.designtime.capture.configurationsuccess.state.CaptureConfigurationSuccessState

/**
 * 状態のメッセージを返します。メッセージがない場合は "Error" を返します。
 */
internal object ConfigurationHeaderSelector :
    (CaptureConfigurationSuccessState?) -> CharSequence {

    override fun invoke(state: CaptureConfigurationSuccessState?): CharSequence {
        // Only null triggers the fallback, so an empty message is returned unchanged.
        return state?.message ?: "Error"
    }
}
