package app.designtime.view

/**
 * The capture activity configuration presenter as the service locator hands it to its screen: the
 * [ScreenView] calls plus [refresh], which rebuilds the screen's menu.
 */
internal interface CaptureActivityConfigurationContract : ScreenView {
    fun refresh()
}
