/*
 * Stores two opt-out flags in a PrefsStore, each guarded by its own coroutine Mutex so calls on
 * one flag run one at a time. The city/country read combines both flags and takes both locks,
 * always city/country first, then general.
 */
package optout

import app.prefs.PrefsStore
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class OptOutSharedPreferences(private val preferences: PrefsStore) : OptOutService {
    private val optOutMutex = Mutex()
    private val cityCountryMutex = Mutex()

    companion object {
        private const val KEY_OPT_OUT = "KEY_OPT_OUT"
        private const val KEY_OPT_OUT_CITY_COUNTRY = "KEY_OPT_OUT_CITY_COUNTRY"
    }

    // A general opt-out also counts as a city/country opt-out.
    override suspend fun fetchOptOutCityCountryDetection(): Boolean {
        // The general flag is read first, so when it is true the city/country key is never read.
        return cityCountryMutex.withLock {
            // Takes optOutMutex while holding cityCountryMutex. Mutex is not reentrant, so fetchOptOut
            // must never lock cityCountryMutex.
            fetchOptOut() ||
                preferences.getBoolean(KEY_OPT_OUT_CITY_COUNTRY)
        }
    }

    override suspend fun setOptOutCityCountryDetection(optOutCityCountryDetection: Boolean) {
        cityCountryMutex.withLock {
            // Writing false here does not clear the general flag, so the fetch can still return
            // true.
            preferences.putBoolean(KEY_OPT_OUT_CITY_COUNTRY, optOutCityCountryDetection)
        }
    }

    override suspend fun setOptOut(optOut: Boolean) {
        optOutMutex.withLock {
            preferences.putBoolean(KEY_OPT_OUT, optOut)
        }
    }

    override suspend fun fetchOptOut(): Boolean {
        return optOutMutex.withLock {
            preferences.getBoolean(KEY_OPT_OUT)
        }
    }
}
