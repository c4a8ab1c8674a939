package eu.fennonex.hvbapptan

import android.app.KeyguardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterfaceImpl
import org.apache.cordova.CordovaWebView
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.util.ReflectionHelpers
import java.security.Security
import java.util.concurrent.ThreadPoolExecutor
import keystore.AndroidKeyStoreStandIn

/**
 * The run command (README): starts MainActivity and plays the web page's part for one call,
 * `-Dplugin=Feature -Daction=name -Dargs='[json]'`, printing every result the plugin sends.
 */
@RunWith(RobolectricTestRunner::class)
class Run {

    @Test
    fun run() {
        if (java.lang.Boolean.getBoolean("device.secure")) secureDevice()
        val handled = call(start(), System.getProperty("plugin"), System.getProperty("action"), System.getProperty("args", "[]")) {
            println("result: ${PluginResult.Status.values()[it.status]} ${if (it.messageType == PluginResult.MESSAGE_TYPE_STRING) it.strMessage else it.message}")
        }
        println("execute returned $handled")
    }

    companion object {
        fun start(intent: Intent? = null): MainActivity = Robolectric.buildActivity(MainActivity::class.java, intent).also {
            // The device's keystore provider (stubs/keystore), registered once as the device has it.
            if (Security.getProvider("AndroidKeyStore") !is AndroidKeyStoreStandIn) {
                Security.removeProvider("AndroidKeyStore")
                Security.addProvider(AndroidKeyStoreStandIn())
            }
            // Android creates the manifest's content providers before the first activity; Robolectric on the first use of their authority.
            val app = RuntimeEnvironment.getApplication()
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach { provider ->
                app.contentResolver.acquireContentProviderClient(provider.authority)?.close()
            }
        }.setup().get().also {
            // No page loads here: end Cordova's 20 s load-timeout wait on its thread pool as a finished page does.
            val webView = ReflectionHelpers.getField<CordovaWebView>(it, "appView")
            ReflectionHelpers.setField(webView, "loadUrlTimeout", ReflectionHelpers.getField<Int>(webView, "loadUrlTimeout") + 1)
            Thread.getAllStackTraces().filterValues { trace -> trace.any { frame -> frame.className.startsWith(webView.javaClass.name) } }.keys.forEach(Thread::interrupt)
        }

        /**
         * The device has a screen lock and an enrolled fingerprint (strong biometric): the state that Robolectric's
         * keyguard, biometric and package manager shadows hold, none by default; `-Ddevice.secure=true` for the run.
         */
        fun secureDevice() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
            Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
            shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        }

        /** Calls [action] on the plugin that Cordova made for the feature [name] and waits until its threads have run every task. */
        fun call(activity: MainActivity, name: String, action: String, args: String, onResult: (PluginResult) -> Unit): Boolean {
            val webView = ReflectionHelpers.getField<CordovaWebView>(activity, "appView")
            val callback = object : CallbackContext(action, webView) {
                override fun sendPluginResult(pluginResult: PluginResult) = onResult(pluginResult)
            }
            val handled = webView.pluginManager.getPlugin(name).execute(action, JSONArray(args), callback)
            val pool = ReflectionHelpers.getField<CordovaInterfaceImpl>(activity, "cordovaInterface").threadPool as ThreadPoolExecutor
            do {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            } while (pool.completedTaskCount < pool.taskCount || !shadowOf(Looper.getMainLooper()).isIdle)
            return handled
        }
    }
}
