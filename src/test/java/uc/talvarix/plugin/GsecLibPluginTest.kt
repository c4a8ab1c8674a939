package uc.talvarix.plugin

import android.os.Looper
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricViewModel
import androidx.lifecycle.ViewModelProvider
import app.activation.ActivationOperation
import app.activation.ActivationStep
import app.activation.DashboardService
import app.activation.FingerprintActivation
import app.auth.handler.BiometricStatusHandler
import app.auth.handler.FingerprintStatusHandler
import app.auth.handler.MpinTokenHandler
import app.keystore.KeyStoreManager
import auth.AuthField
import crypto.CryptoClient
import eb.SecureStorage
import eb.SessionManager
import eb.StorageKey
import errors.ErrorCode
import eu.fennonex.hvbapptan.MainActivity
import eu.fennonex.hvbapptan.Run
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import request.ParamKey
import signin.SignInServer

@RunWith(RobolectricTestRunner::class)
class GsecLibPluginTest {

    private val server = SignInServer("customer-1")

    private fun call(activity: MainActivity, action: String, vararg args: String): PluginResult {
        val results = mutableListOf<PluginResult>()
        Run.call(activity, "gsecLibPlugin", action, JSONArray(args.toList()).toString()) { results += it }
        return results.last()
    }

    /** The fields of the last request sent, opened under the session key it was signed with. */
    private var sentFields = JSONObject()

    /** Sends the operation, hands its request to the server and the server's reply back. */
    private fun exchange(activity: MainActivity, operation: String, data: JSONObject): PluginResult {
        val sent = call(activity, "MBLib", operation, data.toString())
        assertEquals(sent.strMessage, PluginResult.Status.OK.ordinal, sent.status)
        val request = JSONObject(sent.strMessage).getString("message")
        sentFields = JSONObject(CryptoClient().signRequest(JSONObject(request).getString(AuthField.MESSAGE_PAYLOAD.key), "", SessionManager.getInstance().sessionKey))
        return call(activity, "onRespMBLib", operation, server.answer(request))
    }

    private fun statusCode(result: PluginResult) = JSONObject(result.strMessage).getInt("statusCode")

    /** Starts the app, activates it and logs in with the PIN, as a new user does; answers the activation request's fields. */
    private fun signedIn(): Pair<MainActivity, JSONObject> {
        val activity = Run.start()
        val activated = exchange(activity, ActivationOperation.code, JSONObject().put(ParamKey.ACT.key(), "request-act"))
        assertEquals(activated.strMessage, PluginResult.Status.OK.ordinal, activated.status)
        val activation = sentFields
        val login = exchange(activity, ActivationStep.APP_ID, JSONObject().put(ParamKey.PIN.key(), "12345"))
        assertEquals(login.strMessage, PluginResult.Status.OK.ordinal, login.status)
        return activity to activation
    }

    @Test
    fun activationLoginAndOfflineOtp() {
        val (activity, activation) = signedIn()
        val sessionKey = SessionManager.getInstance().sessionKey
        assertEquals(KeyStoreManager.getInstance(activity).alias, activation.getString(AuthField.KSA.key))
        val storage = SecureStorage(activity)
        assertTrue(storage.isActivated())
        assertEquals(server.customer[ParamKey.SEED.key()], storage.read(StorageKey.SEED))

        val otp = call(activity, "MBLib", MpinTokenHandler.HANDLER_ID, JSONObject().put(ParamKey.MPIN_BIS.key(), "12345")
            .put(ParamKey.KY.key(), "000111").put(ParamKey.SERVER_TIME.key(), System.currentTimeMillis().toString()).toString())
        assertEquals(otp.strMessage, PluginResult.Status.OK.ordinal, otp.status)
        val message = JSONObject(JSONObject(otp.strMessage).getString("message"))
        assertTrue(message.getString(AuthField.MTOKEN.key).isNotEmpty())

        // Neither the session key nor the seed reaches the log.
        val logged = ShadowLog.getLogs().joinToString("\n") { it.msg }
        assertFalse(sessionKey in logged)
        assertFalse(server.customer[ParamKey.SEED.key()]!! in logged)
    }

    @Test
    fun missingFieldsRefusedRepliesAndBadSignaturesAnswerKo() {
        val activity = Run.start()
        val missing = call(activity, "MBLib", ActivationStep.APP_ID, "{}")
        assertEquals(PluginResult.Status.ERROR.ordinal, missing.status)
        assertEquals(ErrorCode.KO_INPUT_VAL.code, statusCode(missing))

        server.refuse(ActivationOperation.code, "-23", "pin needed")
        val refused = exchange(activity, ActivationOperation.code, JSONObject().put(ParamKey.ACT.key(), "a"))
        assertEquals(ErrorCode.KO_LOGIN_WITH_PIN_REQUIRED.code, statusCode(refused))

        val forged = SignInServer.METHOD + "..AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="
        val bad = call(activity, "onRespMBLib", ActivationOperation.code, forged)
        assertEquals(PluginResult.Status.ERROR.ordinal, bad.status)
        assertEquals(ErrorCode.KO_EKEY.code, statusCode(bad))
        assertFalse(SecureStorage(activity).isActivated())
    }

    @Test
    fun biometricRequestStartsTheActivityAndAnswersItsResultOrDismissal() {
        val activity = Run.start()
        val results = mutableListOf<PluginResult>()
        Run.call(activity, "gsecLibPlugin", "MBLibFP", """["{}"]""") { results += it }
        assertEquals(PluginResult.Status.NO_RESULT.ordinal, results.single().status)
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(BiometricActivity::class.java.name, intent.component!!.className)

        val biometric = Robolectric.buildActivity(BiometricActivity::class.java, intent).setup().get()
        // The sensor reports that it is not present, as the prompt tells a device without one.
        val prompt = ReflectionHelpers.getField<BiometricPrompt.AuthenticationCallback>(
            ViewModelProvider(biometric).get(BiometricViewModel::class.java), "mClientCallback")
        prompt.onAuthenticationError(BiometricPrompt.ERROR_HW_NOT_PRESENT, "no sensor")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(biometric.isFinishing)
        shadowOf(activity).receiveResult(intent, shadowOf(biometric).resultCode, shadowOf(biometric).resultIntent)
        assertEquals(PluginResult.Status.ERROR.ordinal, results.last().status)
        assertEquals(ErrorCode.KO_BIOM_HW.code, statusCode(results.last()))

        Run.call(activity, "gsecLibPlugin", "MBLibFP", """["{}"]""") { results += it }
        val second = shadowOf(activity).nextStartedActivityForResult.intent
        val left = Robolectric.buildActivity(BiometricActivity::class.java, second).setup().get()
        left.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).receiveResult(second, shadowOf(left).resultCode, shadowOf(left).resultIntent)
        assertEquals("BIOMETRIC_DISMISSED", results.last().strMessage)
    }

    @Test
    fun fingerprintEnabledOnADeviceWithScreenLockAndEnrolledFinger() {
        Run.secureDevice()
        val (activity) = signedIn()
        val enabled = exchange(activity, FingerprintActivation.TAG_ACTIVATE, JSONObject().put(ParamKey.FINGERPRINT_LOGIN.key(), "true")
            .put(ParamKey.FINGERPRINT_AUTH.key(), "true").put(ParamKey.FINGERPRINT_LIMITS.key(), "500").put(ParamKey.FINGERPRINT_SESSION_TOKEN.key(), "")
            .put(ParamKey.KY.key(), "000111").put(ParamKey.MPIN_BIS.key(), "12345").put(ParamKey.SERVER_TIME.key(), System.currentTimeMillis().toString()))
        assertEquals(enabled.strMessage, PluginResult.Status.OK.ordinal, enabled.status)

        val status = call(activity, "MBLib", BiometricStatusHandler.HANDLER_ID, "{}")
        assertEquals(status.strMessage, PluginResult.Status.OK.ordinal, status.status)
        assertEquals("true", JSONObject(JSONObject(status.strMessage).getString("message")).getString(AuthField.AUTHENTICATOR.key))
        val settings = JSONObject(JSONObject(call(activity, "MBLib", FingerprintStatusHandler.tag, "{}").strMessage).getString("message"))
        assertEquals("true", settings.getString(AuthField.FINGERPRINT_LOGIN.key))
        assertEquals(server.customer[ParamKey.FINGERPRINT_TRANSACTION_RANGE.key()], settings.getString(AuthField.FINGERPRINT_LIMITS.key))
    }

    @Test
    fun securityDashboardShowsTheCustomersValues() {
        val (activity) = signedIn()
        val dashboard = exchange(activity, DashboardService.serviceId, JSONObject().put(ParamKey.UID.key(), server.customer[ParamKey.UID.key()]))
        assertEquals(dashboard.strMessage, PluginResult.Status.OK.ordinal, dashboard.status)
        val shown = JSONObject(JSONObject(dashboard.strMessage).getJSONObject("message").getString(AuthField.DASHBOARD.key))
        assertEquals(server.customer[ParamKey.ADESION_CODE.key()], shown.getString(ParamKey.ADESION_CODE.key()))
    }
}
