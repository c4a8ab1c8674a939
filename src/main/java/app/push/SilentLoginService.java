/*
 * Obtains a silent-login access token. A still-valid stored token is returned as is. Otherwise the
 * user id and client secret are resolved through InteractionResult, a LoginSilent request is
 * posted via HttpEbmProvider, and the reply's payload is passed back through InteractionResult. On
 * success the token is saved and returned. Every failure ends in a local notification from
 * showErrorNotification and a null result, with one text for error code R0_0052 and another for
 * all other failures. The fetch helpers return the string "ERROR" instead of throwing, and that
 * string is sent on unchanged.
 */
package app.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.adobe.phonegap.push.FCMService;
import com.adobe.phonegap.push.HMSService;
import com.adobe.phonegap.push.PushDismissedHandler;
import com.adobe.phonegap.push.PushHandlerActivity;
import com.adobe.phonegap.push.PushPlugin;
import com.huawei.cordovahmsgmscheckplugin.CordovaHMSGMSCheckPlugin;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import gsec.InteractionResult;

public class SilentLoginService {

    /**
     * Shared with the caller, so the stored token and static response code are the same ones the
     * caller's provider uses.
     */
    private HttpEbmProvider httpProvider;

    public SilentLoginService(HttpEbmProvider httpProvider) {
        this.httpProvider = httpProvider;
    }


    private void showErrorNotification(Map<String, String> dataMap, ContextWrapper context) {

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String appName;

        // Either result becomes the default title and the tag under which the notification is
        // posted.
        if (CordovaHMSGMSCheckPlugin.c(context)) {
            appName = FCMService.e(context);
        } else {
            appName = HMSService.g(context);
        }

        String packageName = context.getPackageName();
        Resources resources = context.getResources();

        String title = dataMap.get("title");
        // requestSilentToken never passes a title, so its notifications always use the app name.
        if (title == null) {
            title = appName;
        }

        String message = dataMap.get("text");
        if (message == null) {
            message = "Generic Error.";
        }

        Bundle bundle = new Bundle();
        bundle.putCharSequence("ERROR", message);
        bundle.putBoolean("onlyForNative", true);

        Intent notificationIntent = new Intent(context, PushHandlerActivity.class);
        notificationIntent.addFlags(603979776);
        notificationIntent.putExtra("pushBundle", bundle);
        notificationIntent.putExtra("foreground", false);
        notificationIntent.putExtra("cdvStartInBackground", false);
        notificationIntent.putExtra("notId", 0);
        Random random = new SecureRandom();
        // A random request code keeps this PendingIntent separate from ones built earlier for the
        // same target.
        PendingIntent contentIntent = PendingIntent.getActivity(context, random.nextInt(), notificationIntent, 201326592);
        Intent dismissedIntent = new Intent(context, PushDismissedHandler.class);
        dismissedIntent.putExtra("pushBundle", bundle);
        dismissedIntent.putExtra("notId", 0);
        dismissedIntent.putExtra("dismissed", true);
        dismissedIntent.setAction("push_dismissed");
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, random.nextInt(), dismissedIntent, 335544320);


        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            String channelName;
            // With exactly one channel defined, that channel is used; in every other case the
            // fixed id "PushPluginChannel" is used.
            if (channels.size() == 1) {
                channelName = channels.get(0).getId();
            } else {
                channelName = "PushPluginChannel";
            }
            new StringBuilder().append("Using channel ID = ").append(channelName);
            mBuilder = new NotificationCompat.Builder(context, channelName);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }

        mBuilder.setWhen(System.currentTimeMillis()).setContentTitle(title).setTicker(title).setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent).setAutoCancel(true);

        int iconID = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
        mBuilder.setSmallIcon(iconID);
        mBuilder.setColor(Color.WHITE);
        mBuilder.setContentText(message);
        mBuilder.setDefaults(-1);
        mBuilder.setPriority(2);
        mBuilder.setVibrate(new long[0]);
        mBuilder.setFullScreenIntent(contentIntent, true);
        // The tag is appName and the id is always 0, so each new error notification replaces the
        // previous one instead of stacking.
        notificationManager.notify(appName, 0, mBuilder.build());
    }

    /**
     * Fetches the client secret (cse) for the env / country tuple from the backend.
     * Returns "ERROR" when the backend does not answer with status 201.
     */
    private String fetchClientSecret(String env, String country, ContextWrapper context) {

        JSONObject payload = new JSONObject();
        String resStr = "ERROR";
        try {
            payload.put("env", env);
            payload.put("country", country);
            payload.put("channel", "A");
            resStr = InteractionResult.call("67", payload.toString(), context);
            JSONObject statusObj = new JSONObject(resStr);
            String statusCode = statusObj.getString("statusCode");
            if ("201".equals(statusCode)) {
                // Example: {"statusCode":"201","message":{"cse":"x"}} yields "x", while
                // {"statusCode":"400"} yields "ERROR".
                resStr = statusObj.getJSONObject("message").getString("cse");
            } else {
                resStr = "ERROR";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure, or a 201 reply without message.cse, "ERROR" is returned as well.
            resStr = "ERROR";
            return resStr;
        }
        return resStr;
    }


    /**
     * Resolves the stored user uid through the backend.
     * Returns "ERROR" when the backend does not answer with status 200.
     */
    private String fetchUserIdentifier(String uid, ContextWrapper context) {

        JSONObject payload = new JSONObject();
        String resStr = "ERROR";
        try {
            payload.put("uid", uid);
            resStr = InteractionResult.call("17", payload.toString(), context);
            JSONObject statusObj = new JSONObject(resStr);
            String statusCode = statusObj.getString("statusCode");
            if ("200".equals(statusCode)) {
                // This message string becomes the "payload" field of the login request.
                resStr = statusObj.getString("message");
            } else {
                resStr = "ERROR";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // As in fetchClientSecret, a parse failure returns "ERROR" as well.
            resStr = "ERROR";
        }
        return resStr;
    }


    /**
     * Posts the payload of the login response to the backend.
     */
    private String postPayload(String response_data, ContextWrapper context) {

        String resStr = "ERROR";
        try {

            resStr = InteractionResult.processResponse("17", response_data, context);
            JSONObject statusObj = new JSONObject(resStr);
            String statusCode = statusObj.getString("statusCode");
            if ("201".equals(statusCode)) {
                resStr = statusObj.getString("message");
            } else {
                resStr = "ERROR";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the two fetch helpers, a parse failure here returns the exception message,
            // not "ERROR". requestSilentToken ignores the result either way.
            resStr = e.getMessage();
        }
        return resStr;
    }


    /**
     * Post to the authService the JSON payload that contains:
     * <p>
     * * the translated userId
     * * the client_secret
     * * the type set to 'LoginSilent'
     * * the given scope
     * <p>
     * Returns the access token, or null after showing an error notification.
     */
    public String requestSilentToken(String scope, ContextWrapper context) {

        JSONObject parameters = new JSONObject();
        // first check if already there is a valid access_token
        // get the access_token of eBM
        String silentLoginToken = this.httpProvider.getStoredToken();
        // An empty stored token is treated like a missing one and leads to a new login.
        if (silentLoginToken != null && !silentLoginToken.isEmpty()) {
            Log.i("silentLogin", "STILL VALID TOKEN NO SILENT NEEDED");
            return silentLoginToken;
        }

        try {

            SharedPreferences preferences = context.getSharedPreferences("eu.fennonex.native.push", 0);
            String authUrlPath = preferences.getString("init_auth_domain", "") +
                    "/" +
                    preferences.getString("init_auth_endpoint", "");
            String userId = preferences.getString("init_uid", "");
            // Neither helper's "ERROR" result is checked: it goes into the request as payload or
            // oauth-cs, and the backend's reply decides the outcome.
            String userIdentifier = this.fetchUserIdentifier(userId, context);
            String apiAb = preferences.getString("init_env", "");
            String countryCode = preferences.getString("init_country", "");
            int tokenValidity = preferences.getInt("init_silent_token_expiry", 480000);
            String clientSecret = this.fetchClientSecret(apiAb, countryCode, context);

            parameters.put("payload", userIdentifier);
            parameters.put("type", "LoginSilent");
            parameters.put("scope", scope);
            parameters.put("oauth-cs", clientSecret);

            String payload = parameters.toString();
            String resStr = this.httpProvider.post(authUrlPath, payload);
            // Read right after post, because the value is static and a later post by any instance
            // would overwrite it.
            int responseCode = this.httpProvider.getResponseCode();
            Log.i("silentLogin", " responseCode:" + responseCode);
            // try parsing the result :
            JSONObject authResObj = null;
            boolean shouldDisplayError = false;
            // Only a body starting with "{" is parsed. An empty body, which post returns on its
            // own failures, or non-JSON text goes straight to the generic notification.
            if (resStr != null && !resStr.isEmpty() && resStr.trim().startsWith("{")) {
                authResObj = new JSONObject(resStr);
                JSONObject responseData = authResObj.getJSONObject("response_data");
                String response_data = responseData.getString("payload");
                // Forwarded before the success check, so it runs for failed logins too. A reply
                // without response_data or its payload ends in the JSONException handler, which
                // shows the generic notification.
                this.postPayload(response_data, context);
                // success is compared as text ignoring case, so both a JSON true and the string
                // "TRUE" count.
                if (responseCode == 200 && "true".equalsIgnoreCase(responseData.getString("success"))) {
                    // if it is a 200 save the access_token to local storage
                    String access_token = authResObj.getString("access_token");
                    // Saved so later calls within the token lifetime return it without logging in
                    // again.
                    this.httpProvider.setAccessToken(access_token);
                    return access_token;
                } else {
                    // A failed reply without errorCode throws here and returns null after the
                    // generic notification.
                    String error = responseData.getString("errorCode");
                    // Only this code selects the specific text. Any other error code gets the
                    // generic one.
                    if ("R0_0052".equalsIgnoreCase(error)) {
                        shouldDisplayError = true;
                    }
                }
            }
            Map<String,String> resStrMap = new HashMap<>();
            if (shouldDisplayError) {
                resStrMap.put("text", PushPlugin.K(context));
                showErrorNotification(resStrMap,context);
            } else {
                resStrMap.put("text", PushPlugin.L(context));
                showErrorNotification(resStrMap,context);
            }
            // Every path reaching here has shown a notification. The JSONException path shows
            // the generic one.
            return null;
        } catch (JSONException e) {
            // Any JSONException in the block, including a 200 success reply without access_token,
            // ends here. postPayload may already have run by then.
            e.printStackTrace();
            Map<String,String> resStrMap = new HashMap<>();
            resStrMap.put("text", PushPlugin.L(context));
            showErrorNotification(resStrMap, context);
            return null;
        }
    }

}
