/*
 * Maps the map state's opt-out slice to an OptOutConfiguration; null state or slice yields null.
 */
package optout

import app.store.MapState
import java.util.EnumSet

internal fun MapState?.toMxoOptOutConfiguration(): OptOutConfiguration? =
    this?.let { optOutStateSelector(it) }
        ?.run {
            mxoOptOutConfiguration {
                setOptOut(optOut)

                // Not opted out of city-country detection means it is opted in.
                if (isOptedOutOfCityCountryDetection.not()) {
                    setOptInOptions(EnumSet.of(OptInOption.CITY_COUNTRY_DETECTION))
                } else {
                    setOptInOptions(EnumSet.noneOf(OptInOption::class.java))
                }
            }
        }
