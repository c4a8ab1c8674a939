package identity.transfer

import android.os.Looper
import app.config.UserRole
import app.interactions.MxoSdk
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import java.net.URI
import mxobackend.MxoBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import user.UserState

/** Deep links handed to the SDK, through the deep link handler ServiceFactoryIdentity builds, to the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    private val backend = MxoBackend.start()

    @After
    fun stop() {
        backend.stop()
        ServiceLocator.instance = null
    }

    @Test
    fun aDeepLinksQueryIsSentAsPropertiesOfTheRootAndALinkWithoutQuerySendsNothing() {
        ServiceLocator.instance = ServiceLocatorAndroid(RuntimeEnvironment.getApplication())
        MxoSdk.setConfiguration(
            UserState.Builder().setSiteKey("site").setTouchpoint(URI("android://bank.app"))
                .setHost(URI(backend.baseUrl())).setApiKey("key").setSharedSecret("secret")
                .setUserId("user").setRole(UserRole.USER).build()
        )
        MxoSdk.processDeepLink(URI("bank://open/offers"))
        MxoSdk.processDeepLink(URI("bank://open/offers?campaign=spring&ref=mail"))
        val end = System.currentTimeMillis() + 10_000
        while (backend.runtime.interactions.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        val sent = backend.runtime.interactions.single()
        assertEquals(listOf("PUT", "android://bank.app/", mapOf("campaign" to "spring", "ref" to "mail")),
            listOf(sent.method, sent.uri, sent.properties))
    }
}
