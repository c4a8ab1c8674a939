/*
 * Derives screen inset and height values from the phone configuration held in MapState. Selectors
 * form a chain: the state is narrowed to its dimensions, then to each sub-config, and topInset and
 * bottomInset combine several of these with the SDK level and orientation. Absent pieces fall back
 * to 0, PORTRAIT or the running device's SDK level, and each inset tries its sources in a fixed
 * priority order.
 */
@file:JvmName("ConfigSelectors")

package app.config3

import android.annotation.SuppressLint
import android.os.Build
import app.store.MapState
import com.zalbetia.mxo.internal.phoneconfiguration.PhoneConfigurationState
import memoize.memoizeQuint
import memoize.memoizeSeptet
import memoize.memoizeSingle
import app.selector.Selector
import app.selector.createSelector

private val phoneConfigState = Selector<MapState, PhoneConfigurationState?> { s -> s.toPhoneConfigState() }

private val layoutConfig = createSelector(phoneConfigState) { it?.dimensions }
private val screenSizeConfig = createSelector(layoutConfig) { it?.screenSizeConfig }
private val displayConfig = createSelector(layoutConfig) { it?.displayConfig }
/**
 * A missing density becomes 0, which leaves the 0x400 check in topInset false.
 */
private val layoutDensity = memoizeSingle(layoutConfig) { it?.layoutDensity ?: 0 }
private val safeAreaConfig = createSelector(layoutConfig) { it?.safeAreaConfig }
private val contentConfig = createSelector(layoutConfig) { it?.contentConfig }
private val windowConfig = createSelector(layoutConfig) { it?.windowConfig }
/**
 * Falls back to the SDK level of the running device when no configuration is stored.
 */
val sdkVersion = memoizeSingle(phoneConfigState) { it?.androidSdkVersion ?: Build.VERSION.SDK_INT }
private val viewportConfig = createSelector(layoutConfig) { it?.viewportConfig }
private val orientation = memoizeSingle(phoneConfigState) { it?.orientation ?: Orientation.PORTRAIT }

val safeAreaHeight = memoizeSingle(safeAreaConfig) { it?.dimension?.height ?: 0 }
val windowHeight = memoizeSingle(windowConfig) { it?.dimension?.height ?: 0 }

// -9999999 marks an inset that could not be determined
@SuppressLint("NewApi")
val topInset = memoizeQuint(
    displayConfig,
    screenSizeConfig,
    safeAreaConfig,
    layoutDensity,
    sdkVersion
) { displayConfig, screenSizeConfig, safeAreaConfig, screenDensity, sdkVersion ->
    when {
        (screenDensity and 0x400) != 0 -> 0
        // From API M on, a present screen-size config wins even over a positive display inset.
        sdkVersion >= Build.VERSION_CODES.M && screenSizeConfig != null -> screenSizeConfig.statusBarHeight
        (displayConfig?.topInset ?: -1) > 0 -> displayConfig!!.topInset
        else -> safeAreaConfig?.dimension?.height ?: -9999999
    }
}

@SuppressLint("NewApi")
val bottomInset = memoizeSeptet(
    windowConfig,
    displayConfig,
    viewportConfig,
    screenSizeConfig,
    contentConfig,
    sdkVersion,
    orientation
) { windowConfig, displayConfig, viewportConfig, screenSizeConfig, contentConfig, sdkVersion, orientation ->
    val canOverlapNavigationBar = sdkVersion >= Build.VERSION_CODES.M

    val windowHeight = windowConfig?.dimension?.height ?: 0
    val viewportHeight = viewportConfig?.dimension?.height ?: 0
    val navigationBarHeight = screenSizeConfig?.navigationBarHeight ?: 0
    val contentHeight = contentConfig?.displayConfig?.height ?: 0
    val displayHeight = displayConfig?.height ?: 0

    when {
        // Example: API 23, window 1920 and navigation bar 48 give 1872; with a bar height of 0 it
        // falls through to the next rules.
        canOverlapNavigationBar && navigationBarHeight > 0 -> windowHeight - navigationBarHeight
        // Landscape skips this rule; for API 22 in portrait with window 1920 and viewport 1800 the
        // result is 120.
        viewportHeight > 0 && orientation != Orientation.LANDSCAPE -> windowHeight - viewportHeight
        displayHeight > 0 -> displayHeight
        contentHeight > 0 -> contentHeight
        else -> -9999999
    }
}

private fun MapState?.toPhoneConfigState(): PhoneConfigurationState? = this?.getPhoneConfigurationState()
