/*
 * Reads the SDK config slice out of the map-based store state and exposes each field through a
 * selector derived from one base selector. The base selector yields null when the state or the
 * slice is missing, and each field selector passes that null through with a safe call. Two
 * memoizeSingle selectors build on top: one reports whether a usable site key is present, the
 * other assembles a full Configuration.
 */
package sdk.config

import app.selector.SelectorFactory
import app.config.ApiKey
import app.config.Configuration
import app.config.SharedSecret
import app.config.SiteKey
import app.config.Thinstance
import app.config.Touchpoint
import app.config.UserId
import app.config.UserRole
import app.store.MapState
import com.zalbetia.mxo.internal.designtime.sdkconfig.state.SdkConfigState
import memoize.memoizeSingle
import app.selector.Selector

object ConfigSelectors {
    /**
     * A null state gives null instead of throwing; otherwise the slice is looked up under the
     * reducer's key.
     */
    private val sdkConfigSelector: Selector<MapState, SdkConfigState?> = Selector { state ->
        state?.let { SdkConfigReducer.getSdkConfigState(state) }
    }

    val siteKeySelector: Selector<MapState, SiteKey?> =
        SelectorFactory.derive(sdkConfigSelector) { it?.siteKey }

    val touchpointSelector: Selector<MapState, Touchpoint?> =
        SelectorFactory.derive(sdkConfigSelector) { it?.touchpoint }

    val apiKeySelector: Selector<MapState, ApiKey?> =
        SelectorFactory.derive(sdkConfigSelector) { it?.apiKey }

    val sharedSecretSelector: Selector<MapState, SharedSecret?> =
        SelectorFactory.derive(sdkConfigSelector) { it?.sharedSecret }

    val userIdSelector: Selector<MapState, UserId?> =
        SelectorFactory.derive(sdkConfigSelector) { it?.userId }

    val thinstanceSelector: Selector<MapState, Thinstance?> =
        SelectorFactory.derive(sdkConfigSelector) { it?.thinstance }

    val hasSiteKeySelector: Selector<MapState, Boolean> =
        memoizeSingle(siteKeySelector) {
            // False when the site key is absent or its value is null or empty.
            it != null && !it.value.isNullOrEmpty()
        }

    val configSelector: Selector<MapState, Configuration> =
        memoizeSingle(sdkConfigSelector) {
            // Built even when the slice is missing; every field is then null, while mode is always
            // ADMIN.
            Configuration(
                siteKey = it?.siteKey,
                touchpoint = it?.touchpoint,
                thinstance = it?.thinstance,
                mode = UserRole.ADMIN,
                apiKey = it?.apiKey,
                sharedSecret = it?.sharedSecret,
                userId = it?.userId)
        }
}
