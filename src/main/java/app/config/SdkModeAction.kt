/*
 * Actions that change the SDK mode slice.
 */
package app.config

sealed class SdkModeAction {
    data class SdkModeUpdateLastDesignTimeMode(val previousDesignTimeMode: SdkMode) : SdkModeAction()

    data class SdkModeChange(val sdkMode: SdkMode) : SdkModeAction()
}
