package com.zalbetia.mxo.internal.initialization

import activitylifecycle.ActivityInfo
import activitylifecycle.ActivityState
import activitylifecycle.activityInfoSelector
import activitylifecycle.activitySelector
import activitylifecycle.flagSelector
import androidx.test.platform.app.InstrumentationRegistry
import app.logging2.Logger2
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import eu.fennonex.hvbapptan.MainActivity
import eu.fennonex.hvbapptan.Run
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import telemetry.StoreTelemetryReporter
import telemetry.TelemetryReporter
import telemetry.getState

@RunWith(RobolectricTestRunner::class)
class SdkStartTest {

    private fun start(): Store<MapState> {
        val app = RuntimeEnvironment.getApplication()
        ServiceLocator.instance = ServiceLocatorAndroid(app)
        val store = ServiceLocator.instance!!.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!
        LifecycleRegistrar.registerCallbacks(app, store, Logger2.DEFAULT)
        return store
    }

    @Test
    fun activityResumePauseAndStopReachTheLifecycleState() {
        val store = start()
        val activity = Run.start()
        val name = MainActivity::class.java.name

        assertEquals(ActivityInfo(name, activity.hashCode(), ActivityState.RESUMED), activityInfoSelector(store.state))
        assertSame(activity, activitySelector(store.state))
        assertFalse(flagSelector(store.state))

        val instrumentation = InstrumentationRegistry.getInstrumentation()
        instrumentation.runOnMainSync { instrumentation.callActivityOnPause(activity) }
        assertEquals(ActivityState.PAUSED, activityInfoSelector(store.state)?.state)
        assertFalse(flagSelector(store.state))

        instrumentation.runOnMainSync { instrumentation.callActivityOnStop(activity) }
        assertEquals(ActivityState.STOPPED, activityInfoSelector(store.state)?.state)
        assertTrue(flagSelector(store.state))
    }

    @Test
    fun reportedFrameworkVersionsReachTheTelemetryState() {
        val store = start()
        StoreTelemetryReporter.report(TelemetryReporter.TelemetryData("cordova", "10.1.1", "1.1.2"))

        val telemetry = getState(store.state)!!
        assertEquals(listOf("cordova", "10.1.1", "1.1.2"), listOf(telemetry.framework, telemetry.frameworkVersion, telemetry.frameworkSdkVersion))
    }
}
