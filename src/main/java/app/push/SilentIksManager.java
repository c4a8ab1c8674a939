/*
 * Reports the outcome of a push after obtaining a silent-login token. One HttpEbmProvider serves
 * both the token request and the two status posts, so the token saved by the login is sent in the
 * headers of those posts. Both URLs are built by joining stored domain and endpoint preferences
 * with "/".
 */
package app.push;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SilentIksManager {
    private final HttpEbmProvider httpProvider;
    private final ContextWrapper context;

    public SilentIksManager(JSONObject parameters,ContextWrapper context) {
       this.httpProvider = new HttpEbmProvider(parameters,context);
       this.context = context;

    }

    private String buildPushUrl(SharedPreferences preferences) {

        String authUrlPath = preferences.getString("init_domain", "") +
                "/" +
                preferences.getString("init_ikspush_endpoint", "");
        return authUrlPath;
    }

    private JSONObject buildStatusPayload(String pushId, String statusResult) {
        JSONObject statusObj = new JSONObject();
        try {
            statusObj.put("pushId", pushId);
            // statusResult is "OK" or "KOTIME" when called from NotificationActionTask.
            statusObj.put("status", statusResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return statusObj;

    }

    private JSONObject buildMessageListPayload(String pushId) {
        JSONObject pngObj = new JSONObject();
        try {
            JSONArray idsArray = new JSONArray();
            // The id is sent as a list holding that one id.
            idsArray.put(pushId);
            pngObj.put("messageOidList", idsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pngObj;

    }


    private String buildPngPushUrl(SharedPreferences preferences) {

        String path = preferences.getString("init_domain", "") +
                "/" +
                preferences.getString("init_pngpush_endpoint", "");
        return path;
    }

    public String reportPushStatus(String pushId, String statusResult) {

        String resString = "";
        final SilentLoginService silentLoginService = new SilentLoginService(this.httpProvider);
        // Returns a still-valid stored token, or logs in. Null means the login failed and an error
        // notification has already been shown, so nothing is posted.
        String silentLoginToken = silentLoginService.requestSilentToken("uc_antelogin_scope",this.context);
        Log.i("SilentIKSManager", "silentLogin access_token: [" + (silentLoginToken != null ? "***" : null) + "]");
        if (silentLoginToken != null) {
            SharedPreferences preferences = this.context.getSharedPreferences("eu.fennonex.native.push", 0);
            String pushUrl = this.buildPushUrl(preferences);
            JSONObject pushPayload = this.buildStatusPayload(pushId, statusResult);
            // The replies of both posts are ignored. The second post runs even if the first one
            // fails.
            this.httpProvider.post(pushUrl, pushPayload.toString());

            String pngPushUrl = this.buildPngPushUrl(preferences);
            JSONObject pngPayload = this.buildMessageListPayload(pushId);
            this.httpProvider.post(pngPushUrl, pngPayload.toString());
        }

        return resString;
    }

}
