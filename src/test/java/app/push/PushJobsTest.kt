package app.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.activation.ActivationOperation
import com.adobe.phonegap.push.PushDismissedHandler
import com.adobe.phonegap.push.PushHandlerActivity
import com.adobe.phonegap.push.PushPlugin
import eu.fennonex.hvbapptan.MainActivity
import eu.fennonex.hvbapptan.Run
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pushbackend.PushBackend
import request.ParamKey
import signin.SignInServer

@RunWith(RobolectricTestRunner::class)
class PushJobsTest {

    private val signIn = SignInServer("customer-1")
    private val backend = PushBackend("/auth/token") { signIn.answer(it) }
    private val context = RuntimeEnvironment.getApplication()
    private val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        context.getSharedPreferences("eu.fennonex.native.push", 0).edit()
            .putString("init_auth_domain", backend.domain()).putString("init_auth_endpoint", "auth/token")
            .putString("init_domain", backend.domain()).putString("init_ikspush_endpoint", "iks/status")
            .putString("init_pngpush_endpoint", "png/read").putString("init_uid", "u1")
            .putString("init_env", "P").putString("init_country", "DE").commit()
    }

    @After
    fun stop() {
        backend.stop()
    }

    private fun awaitRequests(count: Int) {
        val deadline = System.currentTimeMillis() + 10_000
        while (backend.requests.size < count && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    @Test
    fun confirmedLoginPushLogsInSilentlyOnceAndReportsToTheIksEndpoint() {
        val activity = Run.start()
        var result = ""
        Run.call(activity, "gsecLibPlugin", "MBLib", JSONArray(listOf(ActivationOperation.code,
            JSONObject().put(ParamKey.ACT.key(), "request-act").toString())).toString()) { result = it.strMessage }
        Run.call(activity, "gsecLibPlugin", "onRespMBLib", JSONArray(listOf(ActivationOperation.code,
            signIn.answer(JSONObject(result).getString("message")))).toString()) { result = it.strMessage }
        val push = Bundle().apply { putString("payload", """{"type":"LGN","id":"p7"}""") }
        val tap = Intent(context, PushHandlerActivity::class.java).putExtra("pushBundle", push).putExtra("callback", "confirm")

        Robolectric.buildActivity(PushHandlerActivity::class.java, tap).setup()
        awaitRequests(3)

        val (login, status, read) = backend.requests
        val sent = JSONObject(login.body)
        assertEquals("LoginSilent", sent.getString("type"))
        assertEquals("uc_antelogin_scope", sent.getString("scope"))
        assertTrue(JSONObject(sent.getString("payload")).length() > 0)
        assertNotEquals("ERROR", sent.getString("oauth-cs"))
        val token = HttpEbmProvider(JSONObject(), context).storedToken
        assertEquals("Bearer $token", read.header("Authorization"))
        assertEquals("/iks/status", status.path)
        assertEquals("""{"pushId":"p7","status":"OK"}""", status.body)
        assertEquals("/png/read", read.path)
        assertEquals("""{"messageOidList":["p7"]}""", read.body)

        Robolectric.buildActivity(PushHandlerActivity::class.java, Intent(tap).putExtra("callback", "deny")).setup()
        awaitRequests(5)
        assertEquals(listOf("/iks/status", "/png/read"), backend.requests.drop(3).map { it.path })
        assertEquals("""{"pushId":"p7","status":"KOTIME"}""", backend.requests[3].body)
    }

    @Test
    fun refusedSilentLoginShowsTheErrorNotificationWhoseTapAndDismissalReachTheirHandlers() {
        assertNull(SilentLoginService(HttpEbmProvider(JSONObject(), context)).requestSilentToken("uc_antelogin_scope", context))

        assertEquals("/auth/token", backend.requests.single().path)
        val shown = shadowOf(notifications).allNotifications.single()
        assertEquals(PushPlugin.K(context), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        shown.contentIntent.send()
        val tap = shadowOf(context).nextStartedActivity
        assertEquals(PushHandlerActivity::class.java.name, tap.component!!.className)
        val handler = Robolectric.buildActivity(PushHandlerActivity::class.java, tap).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(handler).nextStartedActivity.component!!.className)
        assertTrue(handler.isFinishing)
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())

        val dismissal = shadowOf(shown.deleteIntent).savedIntent
        assertEquals("push_dismissed", dismissal.action)
        assertEquals(PushDismissedHandler::class.java.name, context.packageManager.getReceiverInfo(dismissal.component!!, 0).name)
    }
}
