/*
 * Answers the init, send and getToken actions, matched without regard to case, with the success
 * string {"status":"OK"}. init reads two string arguments before replying. Any other action
 * returns false, so Cordova reports it as unknown.
 */
package uc.talvarix.plugin;

import android.content.ContextWrapper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XClientPlugin extends CordovaPlugin {

  ContextWrapper cw = null;
  CallbackContext callbackPlugin = null;

  @Override
  public boolean execute(String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
    cw = cordova.getActivity();
    if (action.equalsIgnoreCase("init")) {
      try {
        String wsurlRequest = args.getString(0);
        String identmobileRequest = args.getString(1);
        JSONObject b = new JSONObject();
        b.put("status","OK");
        callbackContext.success(b.toString());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return true;
    }
    if (action.equalsIgnoreCase("send")) {
      JSONObject b = new JSONObject();
      b.put("status","OK");
      callbackContext.success(b.toString());
      return true;
    }
    if (action.equalsIgnoreCase("getToken")) {
      JSONObject b = new JSONObject();
      b.put("status","OK");
      callbackContext.success(b.toString());
      return true;
    }
    return false;
  }

}
