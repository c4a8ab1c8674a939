package network.state

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import app.store.MapState
import app.store.StoreApi
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceFactoryCommon
import com.zalbetia.mxo.internal.services.ServiceFactoryNetwork
import com.zalbetia.mxo.internal.services.ServiceFactoryStateStore
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyNetwork
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPhoneConfiguration
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class NetworkMonitorTest {

    @Test
    fun connectivityChangesBecomeNetworkUpdatesThatTheSelectorFollows() {
        val context = RuntimeEnvironment.getApplication()
        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.clearAllNetworks()
        val locator = object : ServiceLocator() {
            init {
                factories += ServiceFactory { key -> if (key == ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_CONTEXT) context else null }
                factories += listOf(ServiceFactoryCommon(this), ServiceFactoryStateStore(this), ServiceFactoryNetwork(this))
            }
        }
        val status = locator.locate<InternetStatus>(ServiceLocatorKeyNetwork.NETWORK_CONNECTION)!!
        val store = locator.locate<StoreApi<MapState>>(ServiceLocatorKeyState.FLOW_STORE)!!
        val callback = connectivity.networkCallbacks.single()
        val wifi = ShadowNetwork.newInstance(7)

        callback.onLost(wifi)
        assertFalse(hasInternetSelector(store.state))
        assertFalse(status.hasInternet())

        connectivity.addNetwork(wifi, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        connectivity.setNetworkCapabilities(wifi, ShadowNetworkCapabilities.newInstance().apply { shadowOf(this).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        callback.onAvailable(wifi)
        assertTrue(hasInternetSelector(store.state))
        assertTrue(status.hasInternet())

        connectivity.removeNetwork(wifi)
        callback.onLost(wifi)
        assertFalse(hasInternetSelector(store.state))
    }
}
