package com.zalbetia.mxo.internal.initialization

import activitylifecycle.ActivityInfo
import activitylifecycle.ActivityState
import activitylifecycle.activityInfoSelector
import activitylifecycle.activitySelector
import activitylifecycle.flagSelector
import adminconfig.epics.LogFileState
import android.os.Bundle
import androidx.test.platform.app.InstrumentationRegistry
import app.diagnostics.WorkManagerLog
import app.filelogger.AdminConfigFileLogger
import app.logging2.Component
import app.logging2.CompositeLogger
import app.logging2.LogLevel
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.security.SecurityState
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import diagnostics.InitializationCode
import eu.fennonex.hvbapptan.MainActivity
import eu.fennonex.hvbapptan.Run
import java.io.File
import java.util.EnumSet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import security.ssl.getSecurityState
import telemetry.StoreTelemetryReporter
import telemetry.TelemetryReporter
import telemetry.getState

@RunWith(RobolectricTestRunner::class)
class SdkStartTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        AdminConfigFileLogger.destroy()
        ServiceLocator.instance = null
    }

    /** The store of the locator that MXOInitProvider set up when MainActivity started. */
    private fun store(): Store<MapState> =
        (ServiceLocator.instance as ServiceLocatorAndroid).locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(check())
    }

    @Test
    fun startingMainActivityStartsTheSdkThroughItsProvider() {
        val activity = Run.start()
        val store = store()

        assertTrue(app.getDatabasePath("MXODatabase").exists())
        // The start-up's SecurityAction.NoChange reached the SSL epic, whose provider update fails here.
        waitFor { store.state.getSecurityState() == SecurityState(sslUpdated = false, errorUpdatingSsl = true) }
        waitFor { getState(store.state)?.gradleVersion == "7.6" }
        val telemetry = getState(store.state)!!
        assertEquals(listOf("7.4.2", "1.1.0"), listOf(telemetry.gradleAndroidVersion, telemetry.gradleOrchestrationVersion))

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
    fun manifestInitLogLevelAppliesDuringStartAndTheDefaultsReturnAfter() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("com.zalbetia.mxo.InitLogLevel", "INFO,ERROR") }
        val written = mutableListOf<String>()
        CompositeLogger.addExtraLogger(object : CompositeLogger.AbstractLogger() {
            override fun write(level: LogLevel, component: Component, message: String, throwable: Throwable?) {
                written += message
            }
        })

        Run.start()

        assertTrue(written.any { InitializationCode.MXO_INITIALIZED.message in it })
        assertEquals(EnumSet.of(LogLevel.WARN, LogLevel.ERROR), CompositeLogger.getLevels())
    }

    @Test
    fun theProviderStartsTheFileLoggerOnTheSdkStore() {
        Run.start()
        val directory = File(app.filesDir, "logs")

        store().dispatch(LogFileState.LoadLogToFileSuccess(true, directory.path))
        Thread.sleep(200)
        CompositeLogger.log(WorkManagerLog.ENQUEUE_FAILURE, null, "SdkStart")
        Thread.sleep(300)
        // Turning logging off closes the file, which flushes what was written.
        store().dispatch(LogFileState.LogEnabled(false))

        val logs = File(directory, "com/zalbetia/mxo/mxo_log")
        waitFor { logs.listFiles().orEmpty().any { "SdkStart" in it.readText() } }
    }

    @Test
    fun reportedFrameworkVersionsReachTheTelemetryState() {
        Run.start()
        StoreTelemetryReporter.report(TelemetryReporter.TelemetryData("cordova", "10.1.1", "1.1.2"))

        val telemetry = getState(store().state)!!
        assertEquals(listOf("cordova", "10.1.1", "1.1.2"), listOf(telemetry.framework, telemetry.frameworkVersion, telemetry.frameworkSdkVersion))
    }
}
