package app.logging2

import android.util.Log
import app.diagnostics.ActivityTypeError
import app.diagnostics.DispatchError
import logging.DefaultLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.EnumSet
import java.util.concurrent.CancellationException

@RunWith(RobolectricTestRunner::class)
class CompositeLoggerTest {

    private val logs get() = ShadowLog.getLogsForTag("ZalbetiaMXO")

    @Before
    fun setUp() {
        ShadowLog.clear()
        // As the SDK's start leaves it
        CompositeLogger.reset(CancellationFilteringLogger(DefaultLogger()))
    }

    @Test
    fun levelAndComponentFilter() {
        CompositeLogger.setLevels(EnumSet.of(LogLevel.WARN))
        CompositeLogger.debug { "dropped: below the threshold" }
        CompositeLogger.warn { "kept: at the threshold" }
        CompositeLogger.log(DispatchError.DISPATCH_ERROR)
        CompositeLogger.setComponents(EnumSet.of(Component.ADMIN_UI))
        CompositeLogger.log(DispatchError.DISPATCH_ERROR)
        CompositeLogger.log(ActivityTypeError.ERROR_SEARCHING_ACTIVITY_TYPE)

        assertEquals(
            listOf(
                Log.WARN to "[ANY] kept: at the threshold",
                Log.ERROR to "[STATE] 3700: An error occurred while dispatching.",
                Log.ERROR to "[ADMIN_UI] 56003: There was an error searching for an Activity Type."
            ),
            logs.map { it.type to it.msg }
        )
    }

    @Test
    fun recordIsFormattedWithItsParameters() {
        Logger2.d(ActivityTypeError.ERROR_RETRIEVING_ACTIVITY_TYPE_HTTP_CODE, null, 404)
        assertEquals(
            "[ADMIN_UI] 56002: There was an error retrieving a activity types. HTTP Code: 404",
            logs.single().msg
        )
    }

    @Test
    fun cancellationIsLoggedAsDebug() {
        CompositeLogger.setLevels(EnumSet.of(LogLevel.DEBUG))
        CompositeLogger.log(DispatchError.DISPATCH_ERROR, CancellationException("stopped"))
        CompositeLogger.error(CancellationException("stopped")) { "cancelled" }
        CompositeLogger.log(DispatchError.DISPATCH_ERROR, IllegalStateException("broken"))

        assertEquals(listOf(Log.DEBUG, Log.DEBUG, Log.ERROR), logs.map { it.type })
        assertTrue(logs[0].msg.contains("CancellationException: stopped"))
        assertTrue(logs[1].msg.startsWith("[ANY] cancelled\n"))
        assertTrue(logs[2].msg.startsWith("[STATE] 3700: An error occurred while dispatching.\n"))
    }

    @Test
    fun hostLogWriterReceivesTheEntry() {
        val written = mutableListOf<String>()
        CompositeLogger.addLogger(CancellationFilteringLogger(LogWriterAdapter { level, component, message, _ ->
            written += "$level $component $message"
        }))
        CompositeLogger.log(DispatchError.DISPATCH_ERROR)
        assertEquals(listOf("ERROR STATE 3700: An error occurred while dispatching."), written)
    }
}
