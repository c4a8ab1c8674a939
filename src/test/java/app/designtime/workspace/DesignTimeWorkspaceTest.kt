package app.designtime.workspace

import app.config.ApiKey
import app.config.Configuration
import app.config.ExperienceStatus
import app.config.SdkMode
import app.config.SdkModeAction
import app.config.SharedSecret
import app.config.SiteKey
import app.config.StoreAction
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
import app.interaction2.ReferenceIds
import app.interactions.config.InteractionConfigurationAction
import app.login.performLogin
import app.util.InlineText
import app.util.Result
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import com.zalbetia.mxo.internal.services.designtimeInteractionConfigurationDataSource
import android.os.Looper
import app.interactions.config.configurationsSelector
import app.logging2.Logger2
import com.zalbetia.mxo.internal.initialization.LifecycleRegistrar
import org.robolectric.Robolectric
import uc.talvarix.plugin.ImageErrorActivity
import java.net.URI
import java.time.Duration
import kotlinx.coroutines.runBlocking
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
    private val locator = ServiceLocatorAndroid(context)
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

    /** An admin configuration pointing at the stand-in, then a login with the credentials it takes. */
    private fun login(mode: SdkMode? = null) {
        val configuration = Configuration(
            siteKey = SiteKey("site"),
            touchpoint = Touchpoint(uri = URI(appUri)),
            thinstance = Thinstance(URI(backend.baseUrl())),
            mode = UserRole.ADMIN,
            apiKey = ApiKey("key"),
            sharedSecret = SharedSecret("secret"),
            userId = UserId("user"),
        )
        store.dispatch(createUpdater(configuration)!!)
        store.dispatch(NetworkUpdate.HasInternet(true))
        store.dispatch(StoreAction.Init(configuration))
        mode?.let { store.dispatch(SdkModeAction.SdkModeChange(it)) }
        store.dispatch(performLogin("admin", "admin", false))
    }

    private fun workspaceId() = store.state.getWorkspaceState()?.workspace?.id?.toString()

    @Test
    fun loginFetchesTheWorkspaceAndCreatesTheMobileTouchpoint() {
        val workspace = backend.workspaces.addWorkspace("site", "Workspace")

        login()

        waitFor { touchpointsMessage(store.state).isNotEmpty() }
        assertEquals(workspace, workspaceId())
        val created = backend.workspaces.touchpoints[workspace]!!.single()
        assertEquals(listOf("touchpoint", appUri, "MOBILE"), listOf("name", "baseUrl", "channel").map(created::getString))
        assertEquals(created.getString("id"), touchpointsMessage(store.state))
    }

    @Test
    fun anExistingTouchpointIsFoundByItsBaseUrl() {
        val workspace = backend.workspaces.addWorkspace("site", "Workspace")
        backend.workspaces.addWorkspace("other", "Other")
        val other = org.json.JSONObject().put("id", "tp-other").put("name", "web").put("baseUrl", "https://web.example/")
            .put("channel", "WEB")
        val existing = org.json.JSONObject().put("id", "tp-app").put("name", "app").put("baseUrl", appUri)
            .put("channel", "MOBILE")
        backend.workspaces.touchpoints[workspace]!!.addAll(listOf(other, existing))

        login()

        waitFor { touchpointsMessage(store.state).isNotEmpty() }
        assertEquals("tp-app", touchpointsMessage(store.state))
        assertEquals(2, backend.workspaces.touchpoints[workspace]!!.size)
    }

    @Test
    fun aWorkspaceErrorSwitchesDesignTimeOff() {
        backend.workspaces.addWorkspace("other", "Other")

        login(SdkMode.DESIGN_TIME_ON)

        waitFor { store.state.getWorkspaceState()?.fetchWorkspaceSystemCode != null }
        assertEquals(TouchpointErrorCode.ERROR_FETCHING_WORKSPACE, store.state.getWorkspaceState()?.fetchWorkspaceSystemCode)
        assertNull(workspaceId())
        assertEquals(SdkMode.DESIGN_TIME_OFF, runtimeMode(store.state))
    }

    @Test
    fun thePreviewModeLoadsTheWorkspaceReleases() {
        val workspace = backend.workspaces.addWorkspace("site", "Workspace")
        // Ids are base64 numbers: a negative one is in the works, others are archived unless live or launchpad.
        backend.workspaces.addRelease(workspace, "LTM=", "Draft", false, false)
        backend.workspaces.addRelease(workspace, "Nw==", "Current", false, true)
        backend.workspaces.addRelease(workspace, "OA==", "Old", false, false)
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
        val workspace = backend.workspaces.addWorkspace("site", "Workspace")
        login()
        waitFor { touchpointsMessage(store.state).isNotEmpty() }
        val touchpoint = touchpointsMessage(store.state)
        val stored = backend.workspaces.interactions[workspace]!!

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

        // The screen's load lists the touchpoint's configurations as the site of pageCfg/pages.
        val listed = runBlocking {
            locator.designtimeInteractionConfigurationDataSource!!
                .retrieveAll(ReferenceIds(Workspace.fromString(workspace), Touchpoint.toId(touchpoint)))
        }
        assertEquals(listOf(URI("/start")), (listed as Result.Success).value.map { it?.path })
        assertEquals(touchpoint, backend.requests.last().query("site"))
    }

    @Test
    fun turningDesignTimeOnLoadsTheInteractionConfigurationOfTheCurrentScreen() {
        val workspace = backend.workspaces.addWorkspace("site", "Workspace")
        // The SDK's lifecycle callbacks, as MXOInitProvider registers them, and a screen of the app in front.
        LifecycleRegistrar.registerCallbacks(context, store, Logger2.DEFAULT)
        Robolectric.buildActivity(ImageErrorActivity::class.java).setup()
        // The tracker walks the screen 300 ms after the resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        login()
        waitFor { touchpointsMessage(store.state).isNotEmpty() }

        store.dispatch(SdkModeAction.SdkModeChange(SdkMode.DESIGN_TIME_ON))

        waitFor { configurationsSelector(store.state)?.isNotEmpty() == true }
        assertEquals(listOf(URI("/ImageErrorActivity")), configurationsSelector(store.state)!!.map { it.path })
        assertEquals("/ImageErrorActivity", backend.workspaces.interactions[workspace]!!.single().getString("path"))
    }
}
