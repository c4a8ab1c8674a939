package app.designtime.workspace

import app.auth.AccessToken
import app.auth.AuthAction
import app.auth.AuthToken
import app.auth.ClientCredentials
import app.auth.Password
import app.auth.TokenType
import app.auth.Username
import app.config.ApiKey
import app.config.Configuration
import app.config.ExperienceStatus
import app.config.SdkMode
import app.config.SdkModeAction
import app.config.SharedSecret
import app.config.SiteKey
import app.config.Thinstance
import app.config.Touchpoint
import app.config.UserId
import app.config.UserRole
import app.config.createUpdater
import app.config.getReleaseState
import app.config.runtimeMode
import app.designtime.touchpoints.touchpointsMessage
import app.capture.attribute.AttributeValues
import app.diagnostics.TouchpointErrorCode
import app.interaction2.InteractionConfiguration
import app.interactions.config.InteractionConfigurationAction
import app.util.InlineText
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.services.ServiceFactoryCommon
import com.zalbetia.mxo.internal.services.ServiceFactoryDesignTime
import com.zalbetia.mxo.internal.services.ServiceFactoryPreferences
import com.zalbetia.mxo.internal.services.ServiceFactoryStateStore
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPhoneConfiguration
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import android.os.Looper
import java.net.URI
import mxobackend.MxoBackend
import network.state.NetworkUpdate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** After a design-time login the SDK fetches the site key's workspace and gets or makes its Mobile touchpoint. */
@RunWith(RobolectricTestRunner::class)
class DesignTimeWorkspaceTest {

    private val backend = MxoBackend.start()
    private val context = RuntimeEnvironment.getApplication()
    private val locator = object : ServiceLocator() {
        init {
            factories += ServiceFactory { key ->
                if (key == ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_CONTEXT) context else null
            }
            factories += listOf(
                ServiceFactoryCommon(this),
                ServiceFactoryStateStore(this),
                ServiceFactoryPreferences(this),
                ServiceFactoryDesignTime(this),
            )
        }
    }
    private val store = locator.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!
    private val appUri = "app://touchpoint"

    init {
        ServiceLocator.instance = locator
    }

    @After
    fun stop() {
        backend.stop()
        ServiceLocator.instance = null
    }

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(backend.requests.map { it.method + " " + it.path }.toString(), check())
    }

    /** An admin configuration pointing at the stand-in, then a login that succeeded. */
    private fun login(mode: SdkMode? = null) {
        store.dispatch(NetworkUpdate.HasInternet(true))
        store.dispatch(
            createUpdater(
                Configuration(
                    siteKey = SiteKey("site"),
                    touchpoint = Touchpoint(uri = URI(appUri)),
                    thinstance = Thinstance(URI(backend.baseUrl())),
                    mode = UserRole.ADMIN,
                    apiKey = ApiKey("key"),
                    sharedSecret = SharedSecret("secret"),
                    userId = UserId("user"),
                )
            )!!
        )
        mode?.let { store.dispatch(SdkModeAction.SdkModeChange(it)) }
        store.dispatch(
            AuthAction.PerformLoginSuccess(
                AuthToken(AccessToken("token"), TokenType("Bearer")),
                ClientCredentials(Username("admin"), Password("secret")),
                false
            )
        )
    }

    private fun workspaceId() = store.state.getWorkspaceState()?.workspace?.id?.toString()

    @Test
    fun loginFetchesTheWorkspaceAndCreatesTheMobileTouchpoint() {
        val workspace = backend.designTime.addWorkspace("site", "Workspace")

        login()

        waitFor { touchpointsMessage(store.state).isNotEmpty() }
        assertEquals(workspace, workspaceId())
        val created = backend.designTime.touchpoints[workspace]!!.single()
        assertEquals(listOf("touchpoint", appUri, "MOBILE"), listOf("name", "baseUrl", "channel").map(created::getString))
        assertEquals(created.getString("id"), touchpointsMessage(store.state))
    }

    @Test
    fun anExistingTouchpointIsFoundByItsBaseUrl() {
        val workspace = backend.designTime.addWorkspace("site", "Workspace")
        backend.designTime.addWorkspace("other", "Other")
        val other = org.json.JSONObject().put("id", "tp-other").put("name", "web").put("baseUrl", "https://web.example/")
            .put("channel", "WEB")
        val existing = org.json.JSONObject().put("id", "tp-app").put("name", "app").put("baseUrl", appUri)
            .put("channel", "MOBILE")
        backend.designTime.touchpoints[workspace]!!.addAll(listOf(other, existing))

        login()

        waitFor { touchpointsMessage(store.state).isNotEmpty() }
        assertEquals("tp-app", touchpointsMessage(store.state))
        assertEquals(2, backend.designTime.touchpoints[workspace]!!.size)
    }

    @Test
    fun aWorkspaceErrorSwitchesDesignTimeOff() {
        backend.designTime.addWorkspace("other", "Other")

        login(SdkMode.DESIGN_TIME_ON)

        waitFor { store.state.getWorkspaceState()?.fetchWorkspaceSystemCode != null }
        assertEquals(TouchpointErrorCode.ERROR_FETCHING_WORKSPACE, store.state.getWorkspaceState()?.fetchWorkspaceSystemCode)
        assertNull(workspaceId())
        assertEquals(SdkMode.DESIGN_TIME_OFF, runtimeMode(store.state))
    }

    @Test
    fun thePreviewModeLoadsTheWorkspaceReleases() {
        val workspace = backend.designTime.addWorkspace("site", "Workspace")
        // Ids are base64 numbers: a negative one is in the works, others are archived unless live or launchpad.
        backend.designTime.addRelease(workspace, "LTM=", "Draft", false, false)
        backend.designTime.addRelease(workspace, "Nw==", "Current", false, true)
        backend.designTime.addRelease(workspace, "OA==", "Old", false, false)
        login()
        waitFor { workspaceId() != null }

        store.dispatch(SdkModeAction.SdkModeChange(SdkMode.PREVIEW_WORKS))

        waitFor { store.state.getReleaseState()?.releases?.isNotEmpty() == true }
        assertEquals(
            listOf("Draft" to ExperienceStatus.IN_THE_WORKS, "Current" to ExperienceStatus.LIVE),
            store.state.getReleaseState()!!.releases.map { it.name?.value to it.status }
        )
        assertEquals("true", backend.requests.last { it.path.endsWith("/release") }.query("include-launchpad"))
        assertEquals(SdkMode.PREVIEW_WORKS, runtimeMode(store.state))
    }

    @Test
    fun anUpsertCreatesTheInteractionConfigurationOrUpdatesTheOneItNames() {
        val workspace = backend.designTime.addWorkspace("site", "Workspace")
        login()
        waitFor { touchpointsMessage(store.state).isNotEmpty() }
        val touchpoint = touchpointsMessage(store.state)
        val stored = backend.designTime.interactions[workspace]!!

        store.dispatch(
            InteractionConfigurationAction.UpsertInteractionConfiguration(
                Workspace.fromString(workspace), Touchpoint.toId(touchpoint),
                InteractionConfiguration.newBuilder().setName("Home").setPath("/home").build()
            )
        )
        waitFor { stored.isNotEmpty() }
        val created = stored.single()
        assertEquals(listOf(touchpoint, "Home", "/home"), listOf("touchpointId", "name", "path").map(created::getString))

        store.dispatch(
            InteractionConfigurationAction.UpsertInteractionConfiguration(
                Workspace.fromString(workspace), Touchpoint.toId(touchpoint),
                InteractionConfiguration(AttributeValues.attribute(created.getString("id")), InlineText("Start"), URI("/start"))
            )
        )
        waitFor { stored.single().getString("name") == "Start" }
        assertEquals("/start", stored.single().getString("path"))
        assertEquals("PUT", backend.requests.last { it.path.contains("/interactions") }.method)
    }
}
