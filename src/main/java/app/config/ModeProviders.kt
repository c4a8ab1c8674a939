package app.config

import app.selector.Selector
import app.store.MapState

/**
 * The SDK-mode selectors under the names the public calls use.
 */
object ModeProviders {
    /** True while the SDK is in one of its admin (design-time) modes, where no request is sent. */
    fun adminModeChecker(): Selector<MapState, Boolean> = inDesignTimeMode
}
