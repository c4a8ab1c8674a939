/*
 * Reads and writes the SDK's opt-out settings through the store found in the service locator. The
 * getter converts the current map state to an OptOutConfiguration and logs the outcome. The setter
 * turns the public configuration into a PrivateOptOutConfiguration and dispatches it as an
 * OptOutUpdate. Both refuse to run while SharedFlag.flag is set, and both catch every Throwable,
 * logging it and yielding null or nothing instead of throwing. Each call looks up the store and
 * logger again, falling back to Store and Logger2 themselves when the locator or key gives
 * nothing.
 */
package app.interactions

import app.diagnostics.UrlLogEvent
import app.logging2.Logger2
import app.store.Dispatcher
import app.store.MapState
import app.store.Store
import app.util.MxoException
import app.util.SharedFlag
import app.util.logException
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import optout.OptOutEvent
import optout.PrivateOptOutConfiguration
import optout.OptInOption
import optout.OptOutConfiguration
import optout.toMxoOptOutConfiguration

/**
 * Retrieve the opt out state configuration for the SDK.
 *
 * @return Opt out configuration state.
 */
public val optOutState: OptOutConfiguration?
    get() = try {
        // require throws IllegalArgumentException while the flag is set, which lands in the
        // Throwable branch, so the getter logs it and yields null.
        require(!SharedFlag.flag) {
            "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
        }
        // without a service locator there is no state to read
        val state = ServiceLocator.getInstance()?.let { locator ->
            val store = locator.locate(ServiceLocatorKeyState.STORE) as? Store<*> ?: Store
            // A missing locator leaves state null, and the conversion below still runs on it; a
            // null result is logged as a load failure.
            store.state as MapState?
        }
        val optOutConfiguration = state.toMxoOptOutConfiguration()
        val logger =
            ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
        if (optOutConfiguration != null) {
            // The second logged flag is true when CITY_COUNTRY_DETECTION is absent from the opt-in
            // options, meaning that detection is opted out.
            logger.log(
                UrlLogEvent.GET_OPT_OUT_SUCCESS,
                null,
                optOutConfiguration.isOptOut,
                !optOutConfiguration.options.contains(OptInOption.CITY_COUNTRY_DETECTION)
            )
        } else {
            logger.log(UrlLogEvent.LOAD_OPT_OUT_FAILURE, null)
        }
        optOutConfiguration
    } catch (g: MxoException) {
        (ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2).logException(g)
        null
    } catch (e: Throwable) {
        (ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2)
            .logThrowable(e)
        null
    }

/**
 * Sets the opt out state configuration for the SDK and dispatches changes.
 * @param optOutState The opt out state you would like to use.
 */
fun setOptOutState(optOutState: OptOutConfiguration?) {
    try {
        require(!SharedFlag.flag) {
            "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
        }
        // A null argument resets to the PrivateOptOutConfiguration defaults. Otherwise detection
        // counts as opted out unless CITY_COUNTRY_DETECTION is among the options; for example,
        // isOptOut false with empty options gives isOptOut false and isOptOutCityCountryDetection
        // true.
        val updatedState = if (optOutState == null) {
            PrivateOptOutConfiguration()
        } else {
            PrivateOptOutConfiguration(
                isOptOut = optOutState.isOptOut,
                isOptOutCityCountryDetection = !optOutState.options.contains(OptInOption.CITY_COUNTRY_DETECTION)
            )
        }
        val dispatcher: Dispatcher =
            ServiceLocator.getInstance()?.locate(ServiceLocatorKeyState.STORE) as? Store<*> ?: Store
        dispatcher.dispatch(OptOutEvent.OptOutUpdate(updatedState))
        (ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2).log(
            UrlLogEvent.SET_OPT_OUT_SUCCESS,
            null,
            updatedState.isOptOut,
            updatedState.isOptOutCityCountryDetection
        )
    } catch (g: MxoException) {
        (ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2).logException(g)
    } catch (e: Throwable) {
        (ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2)
            .logThrowable(e)
    }
}
