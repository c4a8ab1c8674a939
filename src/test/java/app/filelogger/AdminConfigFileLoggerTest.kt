package app.filelogger

import adminconfig.epics.LogFileState
import app.diagnostics.WorkManagerLog
import app.logging2.CompositeLogger
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import com.zalbetia.mxo.internal.services.sdkLocator
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdminConfigFileLoggerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val jvmHandler = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun tearDown() {
        AdminConfigFileLogger.destroy()
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler)
        ServiceLocator.instance = null
    }

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(check())
    }

    @Test
    fun enabledLoggingWritesRecordsAndTheCrashAndPurgesDayOldFiles() {
        val locator = sdkLocator(context).also { ServiceLocator.instance = it }
        val store = locator.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!
        val directory = File(context.filesDir, "logs")
        val logDirectory = File(directory, "com/zalbetia/mxo/mxo_log").apply { mkdirs() }
        val stale = File(logDirectory, "MXO_Log_old").apply {
            writeText("old")
            setLastModified(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25))
        }
        val recent = File(logDirectory, "MXO_Log_recent").apply {
            writeText("recent")
            setLastModified(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(23))
        }

        AdminConfigFileLogger.initialize()
        store.dispatch(LogFileState.LoadLogToFileSuccess(true, directory.path))
        waitFor { !stale.exists() }
        assertTrue(recent.exists())

        CompositeLogger.log(WorkManagerLog.ENQUEUE_FAILURE, null, "FileLoggerTest")
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        handler.uncaughtException(Thread.currentThread(), IllegalStateException("crash-42"))

        val written = { logDirectory.listFiles()!!.filter { it != recent }.joinToString { it.readText() } }
        // The crash is in the file at once, since the process may end right after it.
        assertTrue(written().contains("crash-42"))
        Thread.sleep(500) // the writer takes the queued lines
        // Turning logging off closes the file, which flushes what was written.
        store.dispatch(LogFileState.LogEnabled(false))
        waitFor { "End of File" in written() }
        assertTrue(written().contains("3900: FileLoggerTest: Error enqueueing work request."))
        assertTrue(written().contains("crash-42"))

        CompositeLogger.log(WorkManagerLog.ENQUEUE_FAILURE, null, "AfterDisable")
        Thread.sleep(200)
        assertFalse("AfterDisable" in written())
    }
}
