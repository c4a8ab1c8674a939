/*
 * Handles the user's answer to a push notification, read from the Bundle as an action and a JSON
 * payload. For login pushes of type "DLGN" or "LGN", it rebuilds HttpEbmProvider settings from the
 * stored init values and reports the push status through SilentIksManager. A missing action, any
 * other action or any other type does nothing. A payload that fails to parse is printed and
 * dropped.
 */
package app.push;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActionTask implements Runnable {
    /**
     * Only these two actions trigger a report. contains uses equals, so the case must match
     * exactly.
     */
    private static final String[] callbackActions = {"confirm", "deny"};
    private Bundle extras;
    private ContextWrapper context;

    public NotificationActionTask(Bundle extras, ContextWrapper context) {
        this.extras = extras;
        this.context = context;
    }

    private String toResultCode(String actionCallBack) {

        // "confirm" maps to "OK". Given the check in run, only "deny" can reach the "KOTIME"
        // branch.
        if (actionCallBack.equalsIgnoreCase("confirm")) {
            return "OK";
        } else {
            return "KOTIME";
        }

    }

    @Override
    public void run() {
        String actionCallBack = this.extras.getString("actionCallback");
        String message = this.extras.getString("payload");
        if (actionCallBack != null && !actionCallBack.isEmpty()) {
            try {
                JSONObject messageObj = new JSONObject(message);
                String type = messageObj.getString("type");
                if (Arrays.asList(callbackActions).contains(actionCallBack)) {
                    // identify push type
                    switch (type) {
                        case "DLGN":
                        case "LGN":
                            SharedPreferences preferences = this.context.getSharedPreferences("eu.fennonex.native.push", 0);
                            String env = preferences.getString("init_env", "P");
                            String country = preferences.getString("init_country", "DE");
                            JSONObject parameters = new JSONObject();
                            // The defaults match what HttpEbmProvider reads: "-" for header values
                            // and 480000 ms for the token lifetime.
                            parameters.put("appVersion", preferences.getString("init_app_version", "-"));
                            parameters.put("clientTraceId", preferences.getString("init_client_trace_id", "-"));
                            parameters.put("deviceId", preferences.getString("init_device_id", "-"));
                            parameters.put("hashedId", preferences.getString("init_hashed_id", "-"));
                            parameters.put("silentTokenExpiryInterval",
                                    preferences.getInt("init_silent_token_expiry", 480000));
                            SilentIksManager manager = new SilentIksManager(parameters, this.context);
                            String statusResult = this.toResultCode(actionCallBack);
                            // A payload without "id" throws here, before anything is sent, and the
                            // exception is printed by the handler below.
                            manager.reportPushStatus(messageObj.getString("id"), statusResult);

                            break;

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
