package errors

import auth.AuthField
import auth.PayloadStoreImpl
import common.ServiceException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import request.AuthResponseException
import request.AuthResultParser
import request.InputException
import request.ParamKey
import response.SuccessResult
import session.ConnectionMode
import session.ServiceConfig

@RunWith(RobolectricTestRunner::class)
class ResultContractsTest {

    @Test
    fun successResultsCarryTheModeCodeAndThePayload() {
        val store = PayloadStoreImpl().apply { put(AuthField.UID, "u1") }
        val online = JSONObject(SuccessResult(ConnectionMode.ONLINE, store).build())
        val offline = JSONObject(ServiceConfig(ConnectionMode.OFFLINE, store).build())
        // the plugins compare the status ignoring case
        assertTrue("OK".equals(online.getString("status"), ignoreCase = true))
        assertEquals("200", online.getString("statusCode"))
        assertEquals("u1", online.getJSONObject("message").getString(AuthField.UID.key))
        assertTrue("OK".equals(offline.getString("status"), ignoreCase = true))
        assertEquals("201", offline.getString("statusCode"))
    }

    @Test
    fun errorResultsCarryTheErrorsCode() {
        val fromException = JSONObject(ErrorResult(ServiceException(ErrorCode.KO_READING_ERROR, "none"), null).build())
        assertEquals("KO", fromException.getString("status"))
        assertEquals("-1020", fromException.get("statusCode").toString())
        assertEquals("none", fromException.getString("message"))
        val withCause = JSONObject(ErrorResult(ErrorCode.KO_EKEY, null, RuntimeException("bad"), null).toResult())
        assertEquals(ErrorCode.KO_EKEY.code.toString(), withCause.getString("statusCode"))
        assertEquals("", withCause.getString("message"))
    }

    @Test
    fun fromCodeMapsServerCodesAndFallsBackToGeneric() {
        assertEquals(ErrorCode.KO_LOGIN_REQUIRED, ErrorCode.fromCode(-22))
        assertEquals(ErrorCode.KO_LOGIN_WITH_PIN_REQUIRED, ErrorCode.fromCode(-23))
        assertEquals(ErrorCode.KO_READING_ERROR, ErrorCode.fromCode(-1020))
        assertEquals(ErrorCode.KO_GENERIC_ERROR, ErrorCode.fromCode(12345))
    }

    @Test
    fun requestParamsValidateRequiredAndOptionalInputs() {
        val params = AuthResultParser("""{"${ParamKey.UID.key}":"u1","${ParamKey.APIT.key}":null}""")
        assertEquals("u1", params.getRequired(ParamKey.UID))
        assertNull(params.getOptionalString(ParamKey.APIT, false))
        assertTrue(runCatching { params.getString(ParamKey.APIT, true) }.exceptionOrNull() is InputException)
        assertTrue(runCatching { params.getValue(ParamKey.EMAIL) }.exceptionOrNull() is InputException)
        params.set(ParamKey.MPIN, "1234")
        assertTrue(params.contains(ParamKey.MPIN))
        assertTrue(runCatching { AuthResultParser("not json") }.exceptionOrNull() is AuthResponseException)
    }
}
