package com.zalbetia.mxo.internal.services

import app.logging2.CancellationFilteringLogger
import app.logging2.CompositeLogger
import logging.DefaultLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ServiceLocatorTest {

    /** A key that no factory serves. */
    private enum class Unserved : ServiceLocator.Key { KEY }

    private fun startLocator(): ServiceLocator {
        // As the SDK's start builds it
        ServiceLocator.instance = ServiceLocatorAndroid(RuntimeEnvironment.getApplication())
        return ServiceLocator.getInstance()!!
    }

    @Test
    fun commonLoggerIsTheCompositeLogger() {
        assertSame(CompositeLogger, startLocator().locate(ServiceLocatorKeyCommon.COMMON_LOGGER))
    }

    @Test
    fun otherKeyGroupGivesNullAndARequiredLookupLogsIt() {
        CompositeLogger.reset(CancellationFilteringLogger(DefaultLogger()))
        ShadowLog.clear()
        val locator = startLocator()

        assertNull(ServiceFactoryCommon(locator).create(ServiceLocatorKeyState.STORE))
        assertNull(locator.locate(Unserved.KEY))
        assertTrue(ShadowLog.getLogsForTag("ZalbetiaMXO").isEmpty())
        assertNull(locator.locate(Unserved.KEY, false))
        assertEquals(
            "[ANY] -4: Requested service, KEY, but the service could not be found",
            ShadowLog.getLogsForTag("ZalbetiaMXO").single().msg
        )
    }

    @Test
    fun serviceIsCachedUntilUnregistered() {
        var built = 0
        val locator = object : ServiceLocator() {
            init {
                factories += ServiceFactory { key -> if (key == ServiceLocatorKeyWork.WORK_MANAGER) Any().also { built++ } else null }
            }
        }
        val first = locator.locate<Any>(ServiceLocatorKeyWork.WORK_MANAGER)
        assertSame(first, locator.locate(ServiceLocatorKeyWork.WORK_MANAGER))
        assertEquals(1, built)

        locator.unregister(listOf(ServiceLocatorKeyWork.WORK_MANAGER))
        assertNotSame(first, locator.locate(ServiceLocatorKeyWork.WORK_MANAGER))
        assertEquals(2, built)
    }
}
