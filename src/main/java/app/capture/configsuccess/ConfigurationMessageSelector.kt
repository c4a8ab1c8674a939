/*
 * Maps a possibly null state to its header text, with the literal "Error" as the fallback.
 */
package app.capture.configsuccess

import com.zalbetia.mxo.internal.designtime.capture.configurationsuccess.state.CaptureConfigurationSuccessState

/**
 * 状態のヘッダーを返します。ヘッダーがない場合は "Error" を返します。
 */
internal object ConfigurationMessageSelector :
    (CaptureConfigurationSuccessState?) -> CharSequence {

    override fun invoke(state: CaptureConfigurationSuccessState?): CharSequence {
        // Only null triggers the fallback, so an empty header is returned unchanged.
        return state?.header ?: "Error"
    }
}
