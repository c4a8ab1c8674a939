package app.capture.configsuccess

/**
 * [com.zalbetia.mxo.internal.designtime.capture.configurationsuccess.state.CaptureConfigurationSuccessState] への一意の状態変更をモデル化します
 */
sealed class ConfigurationAction {

    /**
     * 新しいヘッダーで状態を変更します。
     *
     * @property header 状態に適用する新しいヘッダー。
     */
    data class SetConfigurationSuccessHeader(
        val header: CharSequence?
    ) : ConfigurationAction()

    /**
     * 新しいメッセージで状態を変更します。
     *
     * @property message 状態に適用する新しいメッセージ
     */
    data class SetConfigurationSuccessMessage(
        val message: CharSequence?
    ) : ConfigurationAction()

    /**
     * 状態を元の状態にリセットします。
     */
    object ResetAction : ConfigurationAction()
}
