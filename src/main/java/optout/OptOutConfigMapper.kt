package optout

import app.store.MapState
import java.util.EnumSet
import privacy.MXOOptInOptions
import privacy.OptOutSettings
import privacy.mxoOptOutConfiguration

/**
 * Returns null when no opt-out state is selected.
 */
internal fun MapState?.toMxoOptOutConfiguration(): OptOutSettings? =
    getOptOutStateSelector()(this)
        ?.run {
            mxoOptOutConfiguration {
                optOut(optOut)

                // The flag is inverted into an opt-in set. The set is empty when the user opted
                // out.
                if (isOptedOutOfCityCountryDetection.not()) {
                    optInOptions(EnumSet.of(MXOOptInOptions.CITY_COUNTRY_DETECTION))
                } else {
                    optInOptions(EnumSet.noneOf(MXOOptInOptions::class.java))
                }
            }
        }
