package com.adobe.phonegap.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the customised push plugin (outside code that can't be had), feature "PushNotification".
 * {@code init [options]} keeps each option as {@code init_<name>} in the preferences
 * "eu.fennonex.native.push" that the app's push helpers read (whole numbers as ints) and keeps the callback
 * open: every tapped or dismissed notification that is not only for native code is sent to it (or held until
 * {@code init} when none is open). K and L give the texts of the silent-login error notification.
 */
public class PushPlugin extends CordovaPlugin {

    static final String PREFERENCES = "eu.fennonex.native.push";

    private static CallbackContext pushContext;
    private static Bundle cachedExtras;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (!"init".equals(action)) {
            return false;
        }
        JSONObject options = args.optJSONObject(0) != null ? args.getJSONObject(0) : new JSONObject();
        SharedPreferences.Editor editor = cordova.getActivity().getSharedPreferences(PREFERENCES, 0).edit();
        for (Iterator<String> keys = options.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = options.get(key);
            if (value instanceof Integer) {
                editor.putInt("init_" + key, (Integer) value);
            } else {
                editor.putString("init_" + key, String.valueOf(value));
            }
        }
        editor.apply();
        pushContext = callbackContext;
        PluginResult ready = new PluginResult(PluginResult.Status.OK, new JSONObject().put("registered", true));
        ready.setKeepCallback(true);
        callbackContext.sendPluginResult(ready);
        if (cachedExtras != null) {
            Bundle extras = cachedExtras;
            cachedExtras = null;
            sendExtras(extras);
        }
        return true;
    }

    /** Hands a tapped or dismissed notification's bundle to the page, or holds it until the page calls init. */
    static void sendExtras(Bundle extras) {
        if (extras == null || extras.getBoolean("onlyForNative")) {
            return;
        }
        if (pushContext == null) {
            cachedExtras = extras;
            return;
        }
        JSONObject json = new JSONObject();
        try {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                json.put(key, value instanceof Bundle ? String.valueOf(value) : JSONObject.wrap(value));
            }
        } catch (JSONException e) {
            pushContext.error(e.getMessage());
            return;
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK, json);
        result.setKeepCallback(true);
        pushContext.sendPluginResult(result);
    }

    /** Text of the error notification when the server refuses the silent login with code R0_0052. */
    public static String K(Context context) {
        return text(context, "push_silent_login_refused");
    }

    /** Text of the error notification for any other silent-login failure. */
    public static String L(Context context) {
        return text(context, "push_silent_login_failed");
    }

    private static String text(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
