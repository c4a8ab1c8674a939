/*
 * handle receives the result callback, JSON options, a title and an Android context.
 */
package app.biometric;

import android.content.ContextWrapper;

import common.AuthCallback;

import org.json.JSONObject;

public interface AuthHandler {

    public void handle(AuthCallback authCallback, JSONObject payload, String title, ContextWrapper contextWrapper);

}
