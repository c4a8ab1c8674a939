package com.zalbetia.mxo.internal.designtime.adminconfig.ui

import adminconfig.epics.LogFileState
import adminconfig.ui.AdminConfigStateConnectedPresenter
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.CompoundButton
import androidx.core.content.FileProvider
import app.diagnostics.WorkManagerLog
import app.dispatchers.DispatcherProvider
import app.filelogger.AdminConfigFileLogger
import app.filelogger.PreferencesLogToFileSettings
import app.logging2.CompositeLogger
import app.logging2.Logger2
import app.navigation.navigateToDirection
import app.store.MapState
import app.store.StoreApi
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivity
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivityLauncher
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiLoadingPresenter
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiMenuPresenter
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiMessagePresenter
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiNavigationPresenter
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiTitlePresenter
import com.zalbetia.mxo.internal.initialization.LifecycleRegistrar
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPreferences
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import com.zalbetia.mxo.internal.services.designtimeAdminConfigSettings
import com.zalbetia.mxo.internal.services.ServiceFactoryCommon
import com.zalbetia.mxo.internal.services.ServiceFactoryPhoneConfiguration
import com.zalbetia.mxo.internal.services.ServiceFactoryPreferences
import com.zalbetia.mxo.internal.services.ServiceFactoryStateStore
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPhoneConfiguration
import app.prefs.PrefsStore
import eu.fennonex.hvbapptan.R
import java.io.File
import java.time.Duration
import java.util.zip.ZipInputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdminConfigScreenTest {

    private val context = RuntimeEnvironment.getApplication()
    private val jvmHandler = Thread.getDefaultUncaughtExceptionHandler()

    /**
     * The SDK's services, with the shell's presenters, the admin config presenter and its settings
     * built as ServiceFactoryDesignTime builds them; the store's epics locate the settings here.
     */
    private val locator: ServiceLocator = object : ServiceLocator() {
        init {
            factories += ServiceFactory { key ->
                val dispatchers = DispatcherProvider.DEFAULT
                val logger = Logger2.NO_OP
                when (key) {
                    ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_CONTEXT -> context
                    ServiceLocatorKeyDesignTime.DESIGNTIME_NAVIGATION_PRESENTER -> DesignTimeUiNavigationPresenter(store, dispatchers, logger)
                    ServiceLocatorKeyDesignTime.DESIGNTIME_LOADING_PRESENTER -> DesignTimeUiLoadingPresenter(store, dispatchers, logger)
                    ServiceLocatorKeyDesignTime.DESIGNTIME_TITLE_PRESENTER -> DesignTimeUiTitlePresenter(store, dispatchers, logger)
                    ServiceLocatorKeyDesignTime.DESIGNTIME_MENU_PRESENTER -> DesignTimeUiMenuPresenter(store, dispatchers, logger)
                    ServiceLocatorKeyDesignTime.DESIGNTIME_MESSAGE_PRESENTER -> DesignTimeUiMessagePresenter(store, dispatchers, logger)
                    ServiceLocatorKeyDesignTime.DESIGNTIME_ADMIN_CONFIG_PRESENTER -> AdminConfigStateConnectedPresenter(store, logger, dispatchers)
                    ServiceLocatorKeyDesignTime.DESIGNTIME_ADMIN_CONFIG_SETTINGS ->
                        PreferencesLogToFileSettings(locate(ServiceLocatorKeyPreferences.PREFERENCES, true) as PrefsStore)
                    else -> null
                }
            }
            factories += listOf(
                ServiceFactoryCommon(this),
                ServiceFactoryStateStore(this),
                ServiceFactoryPreferences(this),
                ServiceFactoryPhoneConfiguration(context, this),
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    private val store: StoreApi<MapState> by lazy { locator.locate(ServiceLocatorKeyState.FLOW_STORE, true) as StoreApi<MapState> }

    private val directory = File(context.filesDir, "admin-logs")
    private val logDirectory = File(directory, "com/zalbetia/mxo/mxo_log")

    init {
        ServiceLocator.instance = locator
    }

    @After
    fun tearDown() {
        AdminConfigFileLogger.destroy()
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler)
        ServiceLocator.instance = null
    }

    private fun settle(until: () -> Boolean) {
        repeat(300) {
            // The switch's changes are debounced on the main looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (until()) return
            Thread.sleep(10)
        }
        assertTrue(until())
    }

    /** The admin config screen in the design-time activity, logging to files under [directory]. */
    private fun open(): DesignTimeActivity {
        AdminConfigFileLogger.initialize()
        store.dispatch(LogFileState.UpdateLogFileDirectory(directory.path))
        store.dispatch(navigateToDirection(AdminConfigScreen))
        store.dispatch(DesignTimeActivityLauncher.launcher(false))
        val intent = shadowOf(context).nextStartedActivity
        return Robolectric.buildActivity(DesignTimeActivity::class.java, intent).setup().get()
    }

    private val DesignTimeActivity.switch: CompoundButton get() = findViewById<CompoundButton>(R.id.mxo_admin_log_to_file)!!

    private fun logged() = logDirectory.listFiles().orEmpty().joinToString { it.readText() }

    @Test
    fun theSwitchShowsAndSetsLoggingToFile() {
        val activity = open()
        settle { activity.findViewById<CompoundButton?>(R.id.mxo_admin_log_to_file) != null }
        assertFalse(activity.switch.isChecked)

        activity.switch.isChecked = true
        settle { runBlocking { locator.designtimeAdminConfigSettings!!.isLogToFileEnabled() } }
        assertEquals(directory.path, runBlocking { locator.designtimeAdminConfigSettings!!.getLogDirectoryPath() })
        CompositeLogger.log(WorkManagerLog.ENQUEUE_FAILURE, null, "AdminScreenOn")
        Thread.sleep(300)

        activity.switch.isChecked = false
        settle { runBlocking { !locator.designtimeAdminConfigSettings!!.isLogToFileEnabled() } }
        settle { "AdminScreenOn" in logged() }
        CompositeLogger.log(WorkManagerLog.ENQUEUE_FAILURE, null, "AdminScreenOff")
        Thread.sleep(300)
        assertFalse("AdminScreenOff" in logged())

        // A state set elsewhere reaches the switch.
        store.dispatch(LogFileState.LogEnabled(true))
        settle { activity.switch.isChecked }
    }

    @Test
    fun shareZipsTheLogFilesAndSendsThemThroughTheFileProvider() {
        // androidx's FileProvider keeps each authority's roots in a static cache for the life of the JVM, while
        // Robolectric gives every test new directories: after an earlier test the cached roots point at its
        // directories. Cleared here, with the provider set up again on this test's.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val provider = context.packageManager.resolveContentProvider(context.packageName + ".fileProvider", 0)!!
        Robolectric.buildContentProvider(FileProvider::class.java).create(provider)
        // The SDK's own screens are not tracked: the share starts from the app's resumed activity.
        LifecycleRegistrar.registerCallbacks(context, store, Logger2.DEFAULT)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val activity = open()
        settle { activity.findViewById<CompoundButton?>(R.id.mxo_admin_log_to_file) != null }
        activity.switch.isChecked = true
        settle { logDirectory.listFiles().orEmpty().isNotEmpty() }
        CompositeLogger.log(WorkManagerLog.ENQUEUE_FAILURE, null, "ToShare")
        Thread.sleep(300)
        store.dispatch(LogFileState.LogEnabled(false))
        settle { "ToShare" in logged() }

        activity.findViewById<Button>(R.id.mxo_admin_share_logs)!!.performClick()
        var chooser: Intent? = null
        settle { chooser = chooser ?: shadowOf(host).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val share = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("application/zip", share.type)
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("eu.fennonex.hvbapptan.fileProvider", uri.authority)
        val names = ZipInputStream(context.contentResolver.openInputStream(uri)).use { zip ->
            generateSequence { zip.nextEntry?.name }.toList()
        }
        assertEquals(logDirectory.listFiles()!!.map { it.name }.sorted(), names.sorted())
    }

    @Test
    fun shareIsRefusedWithoutAnActivityToShareFrom() {
        // No lifecycle callbacks: the state holds no activity.
        store.dispatch(LogFileState.UpdateLogFileDirectory(directory.path))
        val presenter = locator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_ADMIN_CONFIG_PRESENTER) as AdminConfigStateConnectedPresenter?
        presenter!!.shareLog()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(context).nextStartedActivity)
    }
}
