package optout

import app.prefs.PrefsStore
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class OptOutSharedPreferences(private val preferences: PrefsStore) : OptOutService {
    /**
     * One mutex per key, so opt and cityCountry writes never wait on each other.
     */
    private val optOutMutex = Mutex()
    private val cityCountryMutex = Mutex()

    companion object {
        private const val KEY_OPT_OUT = "KEY_OPT_OUT"
        private const val KEY_OPT_OUT_CITY_COUNTRY = "KEY_OPT_OUT_CITY_COUNTRY"
    }

    // A general opt-out also counts as a city/country opt-out.
    override suspend fun isCityCountryTrue(): Boolean {
        return cityCountryMutex.withLock {
            // Takes optOutMutex while holding cityCountryMutex. Mutex is not reentrant, so isTrue
            // must never lock cityCountryMutex.
            isTrue() ||
                preferences.getBoolean(KEY_OPT_OUT_CITY_COUNTRY)
        }
    }

    override suspend fun cityCountry(optOut: Boolean) {
        cityCountryMutex.withLock {
            preferences.putBoolean(KEY_OPT_OUT_CITY_COUNTRY, optOut)
        }
    }

    override suspend fun opt(optOut: Boolean) {
        optOutMutex.withLock {
            preferences.putBoolean(KEY_OPT_OUT, optOut)
        }
    }

    override suspend fun isTrue(): Boolean {
        return optOutMutex.withLock {
            preferences.getBoolean(KEY_OPT_OUT)
        }
    }
}
