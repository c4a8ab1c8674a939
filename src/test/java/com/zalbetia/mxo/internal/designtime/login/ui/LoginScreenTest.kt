package com.zalbetia.mxo.internal.designtime.login.ui

import android.os.Looper
import android.provider.Settings
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import app.auth.ClientCredentialsDataSourceKey
import app.auth.hasResultSelector
import app.config.ApiKey
import app.config.Configuration
import app.config.SharedSecret
import app.config.SiteKey
import app.config.StoreAction
import app.config.Thinstance
import app.config.Touchpoint
import app.config.UserId
import app.config.UserRole
import app.config.createUpdater
import app.designtime.login.designTimeLoginEpic
import app.store.MapState
import app.store.StoreApi
import app.util.Result
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivity
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import com.zalbetia.mxo.internal.services.designtimeCredentialsService
import com.zalbetia.mxo.internal.services.designtimeEncryptionService
import com.zalbetia.mxo.internal.services.designtimeHttpClient
import com.zalbetia.mxo.internal.ui.components.message.UiComponentMessage
import com.zalbetia.mxo.internal.ui.components.message.UiMessageDialog
import eu.fennonex.hvbapptan.R
import java.net.URI
import java.util.Base64
import kotlinx.coroutines.runBlocking
import mxobackend.MxoBackend
import network.state.NetworkUpdate
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The design-time login screen as DesignTimeActivity shows it in admin mode, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {

    private val context = RuntimeEnvironment.getApplication()
    private val backend = MxoBackend.start().apply {
        designTime.username = "admin"
        designTime.password = "secret"
        designTime.services("GET", "api/workspaces") { MxoBackend.Response.json(200, "{}") }
    }
    private val configuration = Configuration(
        siteKey = SiteKey("site"),
        touchpoint = Touchpoint(uri = URI("app://touchpoint")),
        thinstance = Thinstance(URI(backend.baseUrl())),
        mode = UserRole.ADMIN,
        apiKey = ApiKey("key"),
        sharedSecret = SharedSecret("secret"),
        userId = UserId("user"),
    )
    private lateinit var locator: ServiceLocator
    private lateinit var store: StoreApi<MapState>

    init {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "5e2a91c04b7d36f8")
        startSdk()
    }

    /** The SDK as the app starts it in admin mode: a locator, the configuration, the network. */
    @Suppress("UNCHECKED_CAST")
    private fun startSdk() {
        locator = ServiceLocatorAndroid(context).also { ServiceLocator.instance = it }
        store = locator.locate(ServiceLocatorKeyState.FLOW_STORE, true) as StoreApi<MapState>
        store.dispatch(createUpdater(configuration)!!)
        store.dispatch(NetworkUpdate.HasInternet(true))
        store.dispatch(StoreAction.Init(configuration))
    }

    @After
    fun tearDown() {
        ServiceLocator.instance = null
        backend.stop()
    }

    private fun settle(until: () -> Boolean = { true }) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(10)
        }
    }

    private class Screen(activity: DesignTimeActivity) {
        val username = activity.findViewById<EditText>(R.id.mxo_login_username)!!
        val password = activity.findViewById<EditText>(R.id.mxo_login_password)!!
        val keepSignedIn = activity.findViewById<CompoundButton>(R.id.mxo_login_keep_signed_in)!!
        val toggle = activity.findViewById<android.view.View>(R.id.mxo_login_toggle)!!
        val submit = activity.findViewById<Button>(R.id.mxo_login_submit)!!
    }

    /** Opens the login as the poker chip does; the activity starts from the intent the launcher sent. */
    private fun openLogin(): Pair<DesignTimeActivity, Screen> {
        store.dispatch(designTimeLoginEpic())
        val activity = startedActivity()
        settle { activity.findViewById<EditText>(R.id.mxo_login_username) != null }
        return activity to Screen(activity)
    }

    private val started = mutableListOf<ActivityController<DesignTimeActivity>>()

    /** The activity from the intent the launcher sent; those that finished before are destroyed, as Android does. */
    private fun startedActivity(): DesignTimeActivity {
        settle { shadowOf(context).peekNextStartedActivity() != null }
        val controller = Robolectric.buildActivity(DesignTimeActivity::class.java, shadowOf(context).nextStartedActivity)
        started += controller
        return controller.setup().get()
    }

    /** Waits for the activity to finish and destroys it, as Android does. */
    private fun closed(activity: DesignTimeActivity): Boolean {
        settle { activity.isFinishing }
        started.filter { it.get() === activity }.forEach { it.pause().stop().destroy() }
        return activity.isFinishing
    }

    /** The text of the message dialog the screen shows; its button dismisses it. */
    private fun message(activity: DesignTimeActivity): String {
        fun dialog() = activity.supportFragmentManager.fragments.filterIsInstance<UiComponentMessage>().single()
            .childFragmentManager.findFragmentByTag("message") as? UiMessageDialog
        settle { dialog()?.dialog?.isShowing == true }
        val shown = dialog()!!.requireDialog()
        val text = shown.findViewById<TextView>(R.id.mxo_message_text)!!.text.toString()
        shown.findViewById<android.view.View>(R.id.mxo_message_positive)!!.performClick()
        settle { dialog() == null }
        return text
    }

    private fun servicesCall(path: String = "api/workspaces"): Pair<Int, String?> {
        val client = locator.designtimeHttpClient!!.get(OkHttpClient::class.java)!!
        val request = Request.Builder().url(backend.baseUrl() + "one/oauth2/services/" + path).build()
        val before = backend.requests.size
        val code = client.newCall(request).execute().use { it.code }
        return code to backend.requests.drop(before).lastOrNull()?.header("Authorization")
    }

    @Test
    fun missingUsernameThenPasswordAndNoNetworkShowTheCodesErrors() {
        val (activity, screen) = openLogin()
        screen.password.setText("secret")
        assertFalse(screen.submit.isEnabled)
        screen.submit.performClick()
        assertEquals(context.getString(R.string.th_perform_login_error_missing_username), message(activity))

        screen.username.setText("admin")
        screen.password.setText("")
        screen.submit.performClick()
        assertEquals(context.getString(R.string.th_perform_login_error_missing_password), message(activity))

        store.dispatch(NetworkUpdate.HasInternet(false))
        screen.password.setText("secret")
        assertTrue(screen.submit.isEnabled)
        screen.submit.performClick()
        assertEquals(context.getString(R.string.th_perform_login_error_connectivity), message(activity))
        assertTrue(backend.requests.isEmpty())
    }

    @Test
    fun rightCredentialsLogInAndTheTokenIsSentOnLaterCalls() {
        assertEquals(401 to null, servicesCall())

        val (activity, screen) = openLogin()
        screen.username.setText("admin")
        screen.password.setText("secret")
        screen.submit.performClick()
        assertTrue(closed(activity))
        assertTrue(hasResultSelector(store.state))
        val tokenRequest = backend.requests.single { it.path == "one/oauth2token" }
        assertEquals("Basic " + Base64.getEncoder().encodeToString("admin:secret".toByteArray()), tokenRequest.header("Authorization"))
        assertEquals("grant_type=client_credentials", tokenRequest.body)

        val (code, authorization) = servicesCall()
        assertEquals(200, code)
        assertTrue(authorization!!.startsWith("bearer "))
    }

    @Test
    fun wrongCredentialsShowTheServersError() {
        val (activity, screen) = openLogin()
        screen.username.setText("admin")
        screen.password.setText("wrong")
        screen.submit.performClick()
        assertEquals(context.getString(R.string.th_network_401), message(activity))
        assertFalse(hasResultSelector(store.state))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun keepMeSignedInStoresTheCredentialsEncryptedPrefillsThemNextTimeAndLogsInAgainByItself() {
        val (activity, screen) = openLogin()
        screen.username.setText("admin")
        screen.password.setText("secret")
        screen.toggle.performClick()
        assertTrue(screen.keepSignedIn.isChecked)
        screen.submit.performClick()
        assertTrue(closed(activity))

        val key = ClientCredentialsDataSourceKey(SiteKey("site"), configuration.thinstance)
        fun stored() = runBlocking { locator.designtimeCredentialsService!!.retrieve(key) }
        settle { stored() is Result.Success }
        val encrypted = (stored() as Result.Success).value
        assertNotEquals("secret", encrypted.password.value)
        assertEquals(Result.Success("secret"), runBlocking { locator.designtimeEncryptionService!!.decrypt(encrypted.password.value) })

        // The session ends on the server: the next call logs in again with the stored credentials.
        backend.designTime.revokeTokens()
        assertEquals(200, servicesCall().first)
        assertEquals(2, backend.requests.count { it.path == "one/oauth2token" })

        // Next time the SDK starts, the login shows them.
        startSdk()
        val (_, next) = openLogin()
        settle { next.password.text.toString() == "secret" }
        assertEquals("admin", next.username.text.toString())
        assertEquals("secret", next.password.text.toString())
        assertTrue(next.keepSignedIn.isChecked)
    }

    private fun logIn() {
        val (activity, screen) = openLogin()
        screen.username.setText("admin")
        screen.password.setText("secret")
        screen.submit.performClick()
        assertTrue(closed(activity))
    }

    /** The session-ended message over a new design-time activity; its button brings the login back. */
    private fun assertTheLoginComesBack() {
        assertEquals(context.getString(R.string.th_network_405_auto_login), message(startedActivity()))
        assertFalse(hasResultSelector(store.state))
        val login = startedActivity()
        settle { login.findViewById<EditText>(R.id.mxo_login_username) != null }
        assertTrue(login.findViewById<Button>(R.id.mxo_login_submit) != null)
    }

    @Test
    fun anUnauthorizedAnswerAfterLoginSendsTheUserBackToTheLogin() {
        logIn()
        backend.designTime.revokeTokens()
        assertEquals(401, servicesCall().first)
        assertTheLoginComesBack()
    }

    @Test
    fun aRedirectedOauth2CallAfterLoginIsUnauthorizedAndSendsTheUserBackToTheLogin() {
        backend.designTime.services("GET", "api/session") { MxoBackend.Response(302, null) }
        logIn()
        assertEquals(401, servicesCall("api/session").first)
        assertTheLoginComesBack()
    }
}
