/*
 * Exposes two FeatureFlags values read from the store on each access. If a selector throws, the
 * error is logged and a fixed default is returned instead.
 */
package com.zalbetia.mxo.internal.identity.transfer

import app.config.FeatureFlags
import app.config.customWebViewClientSelector
import app.config.webViewUrlTrackingDisabledSelector
import app.logging2.Logger2
import app.store.MapState
import app.store.Store

class TransferStateChecker(
    private val store: Store<MapState>,
    private val logger: Logger2
) : FeatureFlags {

    /**
     * A failing selector yields true, so the flag reads as enabled.
     */
    override val isEnabled: Boolean
        get() = runCatching {
            customWebViewClientSelector(store.state)
        }.onFailure {
            logger.error(it)
        }.getOrDefault(true)

    /**
     * A failing selector yields false.
     */
    override val isAllowed: Boolean
        get() = runCatching {
            webViewUrlTrackingDisabledSelector(store.state)
        }.onFailure {
            logger.error(it)
        }.getOrDefault(false)
}
