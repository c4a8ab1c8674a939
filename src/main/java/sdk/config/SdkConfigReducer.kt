/*
 * Keeps the SDK config state in the map-based store under a key equal to the SdkConfigState
 * class's simple name, and supplies the reducer for that slice. registerReducer chains onto a
 * ReducerConfig's existing reducer: it runs the previous reducer first, then reduces the slice and
 * writes it back into the returned map. The selectors read the slice through getSdkConfigState.
 */
package sdk.config

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.sdkconfig.state.SdkConfigState

object SdkConfigReducer {

    private val stateKey = SdkConfigState::class.simpleName!!

    // Wraps the current reducer so the SDK config slice is reduced under its own key.
    fun ReducerConfig.registerReducer() {
        val key = stateKey
        val sdkReducer = SdkConfigReducer.getReducer()
        // If add returns false, the key is already registered, so a second registration fails
        // instead of wrapping the reducer twice.
        require(keys.add(key)) { "Key $key has already been added." }
        // Captured before reassignment so the new lambda calls the previous reducer rather than
        // itself.
        val original = reducer

        reducer = Reducer<MapState> { s, a ->
            val state = requireNotNull(original.reduce(s, a)) { "expected state returned for map based state" } as MapState
            // A missing or differently typed entry is passed as null, which the slice reducer
            // replaces with an empty SdkConfigState for config actions.
            state.put(key, sdkReducer.reduce(state.map[key] as? SdkConfigState, a))
            state
        }
    }

    fun getSdkConfigState(state: MapState): SdkConfigState? = state.map[stateKey] as? SdkConfigState

    fun getReducer(): Reducer<SdkConfigState?> = Reducer { s, a ->
        if (a is ConfigAction) {
            (s ?: SdkConfigState())
                .let {
                    when (a) {
                        // Clearing yields null rather than an empty state, so the selectors then
                        // see no slice.
                        ConfigAction.ClearConfig -> null
                        is ConfigAction.SetSiteKey -> {
                            it.copy(siteKey = a.siteKey)
                        }
                        is ConfigAction.SetCurrentConfiguration -> {
                            // Only these six fields are replaced; a null config sets all six to
                            // null.
                            it.copy(
                                siteKey = a.config?.siteKey,
                                touchpoint = a.config?.touchpoint,
                                thinstance = a.config?.thinstance,
                                apiKey = a.config?.apiKey,
                                sharedSecret = a.config?.sharedSecret,
                                userId = a.config?.userId,
                                )
                        }
                    }
                }
        }
        else if(a is ConfigAction.ClearConfig) {
            null
        }
        else {
            // Non-config actions return the slice unchanged, including a null one.
            s
        }
    }
}
