package app.login

import app.auth.statusSelector
import app.diagnostics.ActionErrorCode
import app.store.MapState
import app.store.StoreApi
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import com.zalbetia.mxo.internal.services.sdkLocator
import network.state.NetworkUpdate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The login thunk's checks through the SDK's store: username, then password, then connectivity. */
@RunWith(RobolectricTestRunner::class)
class PerformLoginTest {

    @Suppress("UNCHECKED_CAST")
    private val store = sdkLocator(RuntimeEnvironment.getApplication())
        .locate(ServiceLocatorKeyState.FLOW_STORE, true) as StoreApi<MapState>

    @Test
    fun theFirstMissingFieldOrNoNetworkIsTheLoginError() {
        store.dispatch(NetworkUpdate.HasInternet(false))

        store.dispatch(performLogin("", "", false))
        assertEquals(ActionErrorCode.PERFORM_LOGIN_ERROR_MISSING_USERNAME, statusSelector(store.state))

        store.dispatch(performLogin("admin", null, false))
        assertEquals(ActionErrorCode.PERFORM_LOGIN_ERROR_MISSING_PASSWORD, statusSelector(store.state))

        store.dispatch(performLogin("admin", "secret", false))
        assertEquals(ActionErrorCode.PERFORM_LOGIN_ERROR_CONNECTIVITY, statusSelector(store.state))
    }
}
