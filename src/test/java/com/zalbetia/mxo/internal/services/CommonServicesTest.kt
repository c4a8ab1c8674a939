package com.zalbetia.mxo.internal.services

import app.config.ExperienceStatus
import app.config.Release
import app.encoding.Base64Codec
import app.util.InlineText
import http.RequestFactory
import java.util.Date
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CommonServicesTest {

    private val locator = ServiceLocatorAndroid(RuntimeEnvironment.getApplication())

    @Test
    fun commonJsonKeepsTheReleaseIdTypeAndSkipsUnknownKeys() {
        val json = locator.locate<Json>(ServiceLocatorKeyCommon.COMMON_SERIALIZATION_JSON)!!
        val release = Release(Release.createId("cmVs"), ExperienceStatus.LAUNCHPAD, Date(5), InlineText("May"), null)

        val text = json.encodeToString(Release.serializer(), release)
        assertTrue(text, text.contains("\"#sdkClass\": \"com.zalbetia.mxo.internal.configuration.ReleaseData.ReleaseId\""))
        assertEquals(release, json.decodeFromString(Release.serializer(), text.replaceFirst("{", "{\"added\": 1,")))
    }

    @Test
    fun commonBase64EncodesWithoutLineBreaksAndDecodesBothForms() {
        val base64 = locator.locate<Base64Codec>(ServiceLocatorKeyCommon.COMMON_BASE_64)!!
        val long = "id:".repeat(40)

        val encoded = base64.encode(long.toByteArray())
        assertTrue(!encoded.contains("\n"))
        assertEquals(long, String(base64.decode(encoded)))
        assertEquals("-42", base64.decode("LTQy".toByteArray()))
    }

    @Test
    fun urlFactoryParsesHttpUrlsAndRejectsOthers() {
        val factory = locator.locate<RequestFactory>(ServiceLocatorKeyCommon.COMMON_HTTP_URL_FACTORY)!!

        assertEquals("https://h.example/a?b=c%20d", factory.create("https://h.example/a?b=c d").toString())
        assertThrows(IllegalArgumentException::class.java) { factory.create("mailto:x@h.example") }
    }
}
