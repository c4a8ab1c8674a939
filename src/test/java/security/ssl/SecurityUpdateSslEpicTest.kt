package security.ssl

import app.dispatchers.DispatcherProvider
import app.store.MapState
import app.store.StoreApi
import com.zalbetia.mxo.internal.security.SecurityState
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceFactoryCommon
import com.zalbetia.mxo.internal.services.ServiceFactorySecurity
import com.zalbetia.mxo.internal.services.ServiceFactoryStateStore
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPhoneConfiguration
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SecurityUpdateSslEpicTest {

    @Test
    fun noChangeRunsTheProviderUpdateAndRecordsItsFailure() {
        val context = RuntimeEnvironment.getApplication()
        val locator = object : ServiceLocator() {
            init {
                factories += ServiceFactory { key ->
                    when (key) {
                        ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_CONTEXT -> context
                        // The epic's outputs are dispatched without the main looper
                        ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS -> object : DispatcherProvider {
                            override val main = Dispatchers.Unconfined
                            override val io = Dispatchers.IO
                            override val default = Dispatchers.Default
                        }
                        else -> null
                    }
                }
                factories += listOf(ServiceFactoryCommon(this), ServiceFactoryStateStore(this), ServiceFactorySecurity(this))
            }
        }
        val store = locator.locate<StoreApi<MapState>>(ServiceLocatorKeyState.FLOW_STORE)!!

        store.dispatch(SecurityAction.NoChange)
        val deadline = System.currentTimeMillis() + 10_000
        while (store.state.getSecurityState() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }

        assertEquals(SecurityState(sslUpdated = false, errorUpdatingSsl = true), store.state.getSecurityState())
    }
}
