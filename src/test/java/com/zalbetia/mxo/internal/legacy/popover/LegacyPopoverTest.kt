package com.zalbetia.mxo.internal.legacy.popover

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.config.ApiKey
import app.config.Configuration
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
import app.designtime.touchpoints.touchpointsMessage
import app.interactions.config.configurationsSelector
import app.login.performLogin
import app.logging2.Logger2
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.initialization.LifecycleRegistrar
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import mxobackend.MxoBackend
import network.state.NetworkUpdate
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uc.talvarix.plugin.ImageErrorActivity
import java.net.URI
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LegacyPopoverTest {

    private val backend = MxoBackend.start()
    private val context = RuntimeEnvironment.getApplication()
    private val locator = ServiceLocatorAndroid(context)
    private val store = locator.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!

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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue(backend.requests.map { it.method + " " + it.path }.toString(), check())
    }

    private fun dump(v: View, indent: String = "") {
        println(indent + v.javaClass.simpleName + " id=" + (if (v.id != View.NO_ID) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { v.id.toString() } else "-") + " " + v.width + "x" + v.height + " vis=" + v.visibility + " click=" + v.hasOnClickListeners())
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }

    @Test
    fun explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        app.logging2.CompositeLogger.reset(logging.DefaultLogger())
        val workspace = backend.workspaces.addWorkspace("site", "Workspace")
        LifecycleRegistrar.registerCallbacks(context, store, Logger2.DEFAULT)
        val activity: Activity = Robolectric.buildActivity(ImageErrorActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val configuration = Configuration(
            siteKey = SiteKey("site"), touchpoint = Touchpoint(uri = URI("app://touchpoint")),
            thinstance = Thinstance(URI(backend.baseUrl())), mode = UserRole.ADMIN, apiKey = ApiKey("key"),
            sharedSecret = SharedSecret("secret"), userId = UserId("user"),
        )
        store.dispatch(createUpdater(configuration)!!)
        store.dispatch(NetworkUpdate.HasInternet(true))
        store.dispatch(StoreAction.Init(configuration))
        store.dispatch(performLogin("admin", "admin", false))
        waitFor { touchpointsMessage(store.state).isNotEmpty() }
        backend.workspaces.interactions[workspace]!!.add(
            JSONObject().put("id", "ia1").put("touchpointId", touchpointsMessage(store.state)).put("name", "Error")
                .put("path", "/ImageErrorActivity")
                .put("capturePointsSummaries", JSONArray().put(JSONObject().put("id", "cp1").put("name", "Retry text")
                    .put("path", "/ImageErrorActivity/image_error_retry_button").put("type", "PAGE")
                    .put("dataAdapterAttributeName", "Reason")))
        )
        store.dispatch(SdkModeAction.SdkModeChange(SdkMode.DESIGN_TIME_ON))
        waitFor { configurationsSelector(store.state)?.isNotEmpty() == true }
        for (k in 0 until 10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20); println("N " + k + " " + (activity.window.decorView as ViewGroup).childCount) }
        println("CONFIGS " + configurationsSelector(store.state))
        println("REQ " + backend.requests.map { it.method + " " + it.path })
        dump(activity.window.decorView)
        val decor = activity.window.decorView as ViewGroup
        val overlays = (1 until decor.childCount).map { decor.getChildAt(it) }
        overlays.forEach { val l = IntArray(2); it.getLocationOnScreen(l); println("OV " + l.toList() + " " + it.width + "x" + it.height + " click=" + it.hasOnClickListeners()) }
        val retry = activity.findViewById<View>(eu.fennonex.hvbapptan.R.id.image_error_retry_button)!!
        val rl = IntArray(2); retry.getLocationOnScreen(rl)
        overlays.first { val l = IntArray(2); it.getLocationOnScreen(l); l[1] == rl[1] && it.hasOnClickListeners() }.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        println("POP " + app.popover.state.PopOverSelectors.elementItem(store.state)?.getPath())
        dump(activity.window.decorView)
        val popup = shadowOf(context).latestPopupWindow
        println("POPUP " + popup + " showing=" + popup?.isShowing)
        popup?.contentView?.let { dump(it) }
    }
}
