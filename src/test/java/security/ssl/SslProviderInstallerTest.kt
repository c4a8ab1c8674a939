package security.ssl

import app.logging2.CancellationFilteringLogger
import app.logging2.CompositeLogger
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceFactorySecurity
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPhoneConfiguration
import com.zalbetia.mxo.internal.services.ServiceLocatorKeySecurity
import kotlinx.coroutines.runBlocking
import logging.DefaultLogger
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SslProviderInstallerTest {

    @Test
    fun withoutPlayServicesTheUpdateFailsAndIsLogged() {
        CompositeLogger.reset(CancellationFilteringLogger(DefaultLogger()))
        ShadowLog.clear()
        val locator = object : ServiceLocator() {
            init {
                // The phone configuration factory serves the Context
                factories += ServiceFactory { key ->
                    if (key == ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_CONTEXT) RuntimeEnvironment.getApplication() else null
                }
                factories += ServiceFactorySecurity(this)
            }
        }
        val updater = locator.locate<SslUpdater>(ServiceLocatorKeySecurity.SECURITY)!!

        val result = runBlocking { updater.updateSsl() }

        assertTrue(result.toString(), result is Result.Failure)
        assertTrue(ShadowLog.getLogsForTag("ZalbetiaMXO").any { it.msg.contains("error updating the SSL security provider") })
    }

    @Test
    fun withoutContextThereIsNoUpdater() {
        val locator = object : ServiceLocator() {
            init {
                factories += ServiceFactorySecurity(this)
            }
        }
        assertNull(locator.locate(ServiceLocatorKeySecurity.SECURITY))
    }
}
