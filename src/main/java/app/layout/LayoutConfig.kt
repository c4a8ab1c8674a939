package app.layout

/** The device's measured layout: the areas whose heights the phone-configuration selectors read, in pixels. */
data class LayoutConfig(
    val screenSizeConfig: ScreenSizeConfig? = null,
    val displayConfig: DisplayConfig? = null,
    val layoutDensity: Int = 0,
    val safeAreaConfig: AreaConfig? = null,
    val contentConfig: ContentConfig? = null,
    val windowConfig: AreaConfig? = null,
    val viewportConfig: AreaConfig? = null,
) {
    data class Dimension(val width: Int = 0, val height: Int = 0)

    data class ScreenSizeConfig(val statusBarHeight: Int = 0, val navigationBarHeight: Int = 0)

    data class DisplayConfig(val topInset: Int = 0, val height: Int = 0)

    data class AreaConfig(val dimension: Dimension? = null)

    data class ContentConfig(val displayConfig: DisplayConfig? = null)
}
