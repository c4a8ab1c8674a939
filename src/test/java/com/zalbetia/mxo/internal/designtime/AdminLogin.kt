package com.zalbetia.mxo.internal.designtime

import android.content.Context
import android.os.Looper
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
import app.designtime.workspace.getWorkspaceState
import app.login.performLogin
import app.store.MapState
import app.store.StoreApi
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import mxobackend.MxoBackend
import network.state.NetworkUpdate
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.net.URI
import java.time.Duration

/** Runs the main looper until [until] holds, for at most about 18 seconds; answers whether it held. */
fun settle(until: () -> Boolean = { true }): Boolean {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (until()) return true
        Thread.sleep(10)
    }
    return until()
}

/** Starts the SDK's locator in admin mode against [backend], logs in and waits for the workspace; answers the store. */
@Suppress("UNCHECKED_CAST")
fun loginAsAdmin(context: Context, backend: MxoBackend): StoreApi<MapState> {
    val configuration = Configuration(
        siteKey = SiteKey("site"),
        touchpoint = Touchpoint(uri = URI("app://touchpoint")),
        thinstance = Thinstance(URI(backend.baseUrl())),
        mode = UserRole.ADMIN,
        apiKey = ApiKey("key"),
        sharedSecret = SharedSecret("secret"),
        userId = UserId("user"),
    )
    val locator = ServiceLocatorAndroid(context).also { ServiceLocator.instance = it }
    val store = locator.locate(ServiceLocatorKeyState.FLOW_STORE, true) as StoreApi<MapState>
    store.dispatch(createUpdater(configuration)!!)
    store.dispatch(NetworkUpdate.HasInternet(true))
    store.dispatch(StoreAction.Init(configuration))
    store.dispatch(performLogin("admin", "admin", false))
    assertTrue(settle { store.state.getWorkspaceState()?.workspace != null })
    return store
}
