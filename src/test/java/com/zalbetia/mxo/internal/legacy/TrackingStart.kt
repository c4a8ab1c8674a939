package com.zalbetia.mxo.internal.legacy

import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import app.config.UserRole
import app.interactions.MxoSdk
import app.store.MapState
import app.store.Store
import app.tracking.TrackingConfiguration
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import eu.fennonex.hvbapptan.MainActivity
import eu.fennonex.hvbapptan.Run
import interactionmap.interactionMapSelector
import mxobackend.MxoBackend
import network.state.NetworkUpdate
import org.robolectric.Shadows.shadowOf
import user.UserState
import java.net.URI
import java.time.Duration

/** Runs the main looper until [check] holds; after 10 seconds fails, naming [what] and the requests this stand-in saw. */
fun MxoBackend.waitFor(what: String, check: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!check()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what: " + requests.map { it.method + " " + it.path } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/**
 * MainActivity started and the SDK configured against this stand-in for [touchpoint], with automatic tracking on
 * again (the Cordova plugin turns it off); resumed once the configuration is set, until the interaction map is in.
 */
fun MxoBackend.startedWithTracking(touchpoint: String): MainActivity {
    interactionMap.put("site", touchpoint, "/.*")
    val activity = Run.start()
    MxoSdk.setConfiguration(
        UserState.Builder().setSiteKey("site").setTouchpoint(URI(touchpoint))
            .setHost(URI(baseUrl())).setApiKey("key").setSharedSecret("secret")
            .setUserId("user").setRole(UserRole.USER).build()
    )
    MxoSdk.setTrackingConfiguration(TrackingConfiguration.Builder().withDisableInteractionTracking(false).build())
    val store = ServiceLocator.instance!!.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!
    store.dispatch(NetworkUpdate.HasInternet(true))
    val instrumentation = InstrumentationRegistry.getInstrumentation()
    instrumentation.runOnMainSync {
        instrumentation.callActivityOnPause(activity)
        instrumentation.callActivityOnResume(activity)
    }
    waitFor("the interaction map") { interactionMapSelector(store.state) != null }
    return activity
}
