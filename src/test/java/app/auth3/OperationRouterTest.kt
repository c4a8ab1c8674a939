package app.auth3

import android.content.ContextWrapper
import app.activation.ActivationOperation
import app.activation.ActivationStep
import app.activation.CommandRegistry
import app.activation.ContactVerificationOperation
import app.activation.PassThroughStep
import app.auth.handler.GetDeviceInfo
import app.auth.handler.MpinTokenHandler
import app.auth.handler.ReadValueCommand
import app.auth.handler.SetUserInfo
import app.auth2.ActionType
import app.auth2.BaseAuthenticator
import auth.AuthField
import crypto.CryptoClient
import eb.SecureStorage
import eb.SessionManager
import eb.StorageKey
import errors.ErrorCode
import eu.fennonex.hvbapptan.Run
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import request.ParamKey

@RunWith(RobolectricTestRunner::class)
class OperationRouterTest {

    private val context = ContextWrapper(RuntimeEnvironment.getApplication())

    @Before
    fun start() {
        Run.start()
    }

    private fun run(operation: String, data: JSONObject) = JSONObject(OperationRouter().executeWithData(operation, data.toString(), context))

    private fun reply(method: String?, result: String, payload: Map<String, String>, message: String = ""): String {
        val fields = mapOf("result" to result, "message" to message, "payload" to JSONObject(payload).toString())
        return (method ?: "") + ".." + CryptoClient().signParams(fields, method ?: "")
    }

    private fun process(type: ActionType, signedReply: String) =
        JSONObject(CommandRegistry().create(type).processActivation("{}", signedReply, context))

    private fun activationPayload() = mapOf(
        ParamKey.UID.key() to "u1", ParamKey.ADESION_CODE.key() to "AD1", ParamKey.CHECKSUM.key() to "42",
        ParamKey.CHALLENGE.key() to "0011223344", ParamKey.SEED.key() to "5566778899", ParamKey.ACT_SHA.key() to "sha",
        ParamKey.ACT.key() to "ACT-1", ParamKey.PDM.key() to "pdm-token", ParamKey.APIT.key() to "apit-token")

    @Test
    fun everyRegisteredNameReachesItsHandlerAndAnUnknownOneIsRefused() {
        val unknown = JSONObject(OperationRouter().execute("no-such-operation", "{}", context))
        assertEquals(ErrorCode.KO_GENERIC_ERROR.code, unknown.getInt("statusCode"))
        val marker = unknown.getString("message").substringBefore("no-such-operation")
        val names = OperationRouter::class.java.getDeclaredField("handlers").apply { isAccessible = true }.get(null) as Map<*, *>
        assertEquals(44, names.size)
        for (name in names.keys) {
            val answer = JSONObject(OperationRouter().execute(name as String, "{}", context))
            assertFalse(name, answer.optString("message").startsWith(marker))
        }
        val device = run(GetDeviceInfo.code, JSONObject())
        assertEquals(201, device.getInt("statusCode"))
        assertTrue(device.getJSONObject("message").has(AuthField.FINGERPRINT.key))
    }

    @Test
    fun aMissingOrInvalidFieldGivesInputError() {
        assertEquals(ErrorCode.KO_INPUT_VAL.code, run(ActivationStep.APP_ID, JSONObject()).getInt("statusCode"))
        val contact = JSONObject().put(ParamKey.EMAIL.key(), "not-an-address").put(ParamKey.TEL.key(), "+49 170 1234567")
        assertEquals(ErrorCode.KO_INPUT_VAL.code, run(ContactVerificationOperation.code, contact).getInt("statusCode"))
    }

    @Test
    fun aServerOperationSendsItsRequestSignedUnderTheSessionKey() {
        val answer = run(PassThroughStep.passThroughStepId, JSONObject().put("x", "y"))
        assertEquals(200, answer.getInt("statusCode"))
        val message = answer.getJSONObject("message")
        assertEquals(PassThroughStep.passThroughStepId, message.getString(AuthField.ACTION.key))
        val signed = message.getString(AuthField.MESSAGE_PAYLOAD.key)
        val opened = JSONObject(CryptoClient().signRequest(signed, "", SessionManager.getInstance().sessionKey))
        assertEquals(PassThroughStep.passThroughStepId, opened.getString(AuthField.INTERNAL_SERVICE.key))
        assertTrue(opened.has(AuthField.FINGERPRINT.key))
    }

    @Test
    fun secureStorageValuesAreWrittenAndReadBack() {
        val key = StorageKey.USER_INFO.key
        assertEquals(201, run(SetUserInfo.code, JSONObject().put(ParamKey.KEY.key(), key).put(ParamKey.VALUE.key(), "v1")).getInt("statusCode"))
        val read = run(ReadValueCommand.TAG, JSONObject().put(ParamKey.KEY.key(), key))
        assertEquals(201, read.getInt("statusCode"))
        assertTrue(read.getJSONObject("message").toString().contains("v1"))
    }

    @Test
    fun aSuccessfulActivationReplyIsStoredAndTheOfflineOtpFollows() {
        val answer = process(ActionType.ACTIVATION, reply("1", "0", activationPayload()))
        assertEquals(answer.toString(), 201, answer.getInt("statusCode"))
        val storage = SecureStorage(context)
        assertEquals("ACT-1", storage.read(StorageKey.ACTIVATION_CODE))
        assertEquals("5566778899", storage.read(StorageKey.SEED))
        assertTrue(storage.isActivated())
        assertEquals("apit-token", BaseAuthenticator.getStoredToken(BaseAuthenticator.Keys.keySessionId, storage))

        val otp = run(MpinTokenHandler.HANDLER_ID, JSONObject().put(ParamKey.MPIN_BIS.key(), "12345")
            .put(ParamKey.KY.key(), "000111").put(ParamKey.SERVER_TIME.key(), System.currentTimeMillis().toString()))
        assertEquals(otp.toString(), 201, otp.getInt("statusCode"))
        assertNotNull(otp.getJSONObject("message").optString(AuthField.MTOKEN.key, null))
    }

    @Test
    fun replyResultsSignaturesAndMethodsAreMapped() {
        val storage = SecureStorage(context)
        assertEquals(ErrorCode.KO_LOGIN_WITH_PIN_REQUIRED.code, process(ActionType.LOGIN, reply("1", "-23", mapOf())).getInt("statusCode"))
        val apit = process(ActionType.LOGIN, reply("1", "-299", mapOf(ParamKey.APIT.key() to "apit-2")))
        assertEquals(ErrorCode.KO_SERVER_GENERIC.code, apit.getInt("statusCode"))
        assertEquals("apit-2", BaseAuthenticator.getStoredToken(BaseAuthenticator.Keys.keySessionId, storage))
        assertEquals(ErrorCode.KO_SERVER_GENERIC.code, process(ActionType.LOGIN, reply("1", "-7", mapOf())).getInt("statusCode"))
        assertEquals(-22, process(ActionType.LOGIN, reply("1", "-22", mapOf(ParamKey.MESSAGE_PAYLOAD.key() to "m"))).getInt("statusCode"))

        val forged = reply("1", "0", activationPayload()).replaceAfterLast('.', CryptoClient().signParams(mapOf("result" to "0"), "2"))
        assertEquals(ErrorCode.KO_EKEY.code, process(ActionType.ACTIVATION, forged).getInt("statusCode"))
        assertEquals(ErrorCode.KO_INPUT_VAL.code, process(ActionType.ACTIVATION, reply(null, "0", activationPayload())).getInt("statusCode"))
        assertEquals(ErrorCode.KO_INPUT_VAL.code, process(ActionType.ACTIVATION, "").getInt("statusCode"))
        assertFalse(storage.isActivated())
    }
}
