/*
 * Exposes key-value storage to the Cordova web layer. execute maps each action name to a private
 * helper, runs that helper on Cordova's thread pool and sends its PluginResult back with
 * keep-callback set. The plain actions read and write Android SharedPreferences files named by the
 * caller. The token actions choose, on each call, between the InteractionResult.call path and a
 * fixed SharedPreferences file, based on the ANDROID_BEARERTOKEN_PROVIDER preference. The cw field
 * is set to the activity at the start of every execute call and is passed to InteractionResult by
 * the crypt helpers, so those helpers depend on execute having run first.
 */
package uc.talvarix.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import gsec.InteractionResult;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoragePlugin extends CordovaPlugin {

  ContextWrapper cw = null;
  /**
   * Name of the SharedPreferences file that holds tokens when the provider preference selects
   * SharedPreferences.
   */
  private final static String BEARER_TOKENS_SHARED_STORAGE = "BearerStorage";
  private final static String BEARER_TOKENS_SHARED_KEY = "BearerTokens";

  @Override
  public boolean execute(String action, final JSONArray args,
      final CallbackContext callbackContext) throws JSONException {

    // This is refreshed on every call, before any worker task is queued, so queued tasks see the
    // activity of the current call.
    cw = cordova.getActivity();

    if (action.equals("setValue")) {
      // Each branch posts its work to the thread pool so storage I/O stays off the calling thread,
      // then returns true at once; the result arrives later through the callback.
      cordova.getThreadPool().execute(new Runnable() {
        public void run() {
          PluginResult result = savePreference(args);
          // Keep-callback leaves the JavaScript callback registered after this result is
          // delivered.
          result.setKeepCallback(true);
          callbackContext.sendPluginResult(result);
        }
      });
      return true;
    } else if (action.equals("getValue")) {
      cordova.getThreadPool().execute(new Runnable() {
        public void run() {
          PluginResult result = loadPreference(args);
          result.setKeepCallback(true);
          callbackContext.sendPluginResult(result);
        }
      });
      return true;
    } else if (action.equals("removeValue")) {
      cordova.getThreadPool().execute(new Runnable() {
        public void run() {
          PluginResult result = removePreference(args);
          result.setKeepCallback(true);
          callbackContext.sendPluginResult(result);
        }
      });
      return true;
    } else if (action.equals("clear")) {
      cordova.getThreadPool().execute(new Runnable() {
        public void run() {
          PluginResult result = clear(args);
          result.setKeepCallback(true);
          callbackContext.sendPluginResult(result);
        }
      });
      return true;
    } else if (action.equals("isInstallFromUpdate")) {
      cordova.getThreadPool().execute(new Runnable() {
        public void run() {
          PluginResult result = isInstallFromUpdate();
          result.setKeepCallback(true);
          callbackContext.sendPluginResult(result);
        }
      });
      return true;
    } else if (action.equals("saveIntoCryptStorage")) {
      cordova.getThreadPool().execute(new Runnable() {
        public void run() {
          PluginResult result;
          // Only the value SharedPreferences, in any case, selects the plain file store. A missing
          // preference defaults to CryptStorage, and any other value also takes the crypt path.
          String bearerTokenProvider = preferences.getString("ANDROID_BEARERTOKEN_PROVIDER", "CryptStorage");
          if (bearerTokenProvider.equalsIgnoreCase("SharedPreferences"))
            result = saveIntoSharedStorage(args);
          else
            result = saveIntoCryptStorage(args);
          result.setKeepCallback(true);
          callbackContext.sendPluginResult(result);
        }
      });
      return true;
    } else if (action.equals("getFromCryptStorage")) {
      cordova.getThreadPool().execute(new Runnable() {
        public void run() {
          PluginResult result;
          // This uses the same provider choice as saving, so reads go to the store that saves used
          // as long as the preference is unchanged.
          String bearerTokenProvider = preferences.getString("ANDROID_BEARERTOKEN_PROVIDER", "CryptStorage");
          if (bearerTokenProvider.equalsIgnoreCase("SharedPreferences"))
            result = getFromSharedStorage(args);
          else
            result = getFromCryptStorage(args);

          result.setKeepCallback(true);
          callbackContext.sendPluginResult(result);
        }
      });
      return true;
    } else {
      // Unknown actions are answered with INVALID_ACTION through the callback. execute still
      // returns true, so the framework does not report the action as missing on its own.
      PluginResult result = new PluginResult(PluginResult.Status.INVALID_ACTION);
      result.setKeepCallback(true);
      callbackContext.sendPluginResult(result);
    }

    return true;
  }

  /**
   * Passes the first argument, a request string, to InteractionResult.call with "56" as its first
   * argument. It reports OK only when the reply has status OK and statusCode 200 or 201.
   */
  private PluginResult saveIntoCryptStorage(JSONArray args) {
    // Starts empty so that a failure before the call returns yields an ERROR result with an empty
    // payload.
    String uutcalRaw = "";
    JSONObject jsonObject;
    try {

      String request = args.getString(0);
      uutcalRaw = InteractionResult.call("56", request, cw);

      jsonObject = new JSONObject(uutcalRaw);

      String status = jsonObject.getString("status");
      String statusCode = jsonObject.getString("statusCode");

			if (status.equalsIgnoreCase("OK") &&
          ((statusCode.equalsIgnoreCase("200") || (statusCode.equalsIgnoreCase("201"))))) {
				// A nested message object is re-serialised as a string. For example,
				// {"status":"OK","statusCode":"200","message":{"id":1}} is returned with message
				// set to the text {"id":1}. If message is absent, get throws JSONException and the
				// catch turns the call into an ERROR.
				if (jsonObject.get("message") != null && jsonObject.get("message") instanceof JSONObject) {
					JSONObject objMessage = (JSONObject) jsonObject.get("message");
          jsonObject.put("message", objMessage.toString());
          return new PluginResult(PluginResult.Status.OK, jsonObject.toString());
				} else {
          return new PluginResult(PluginResult.Status.OK, uutcalRaw);
        }

			} else {
        // Any other combination, such as status OK with statusCode 404, is returned as ERROR
        // carrying the raw reply.
        return new PluginResult(PluginResult.Status.ERROR, uutcalRaw);
      }
    } catch (JSONException ex) {
      ex.printStackTrace();
      return new PluginResult(PluginResult.Status.ERROR, uutcalRaw);
    }
  }

  /**
   * Maps the reply of InteractionResult.call with "57" to three outcomes. Status OK yields the
   * value string from the message object. statusCode -1020 yields OK with a null payload.
   * Everything else, including an unparsable reply, yields ERROR with the raw reply.
   */
  private PluginResult getFromCryptStorage(JSONArray args) {
    String uutcalRaw = "";
    JSONObject jsonObject;
    try {
      uutcalRaw = InteractionResult.call("57", args.getString(0), cw);

      jsonObject = new JSONObject(uutcalRaw);

      String status = jsonObject.getString("status");

      // Value retrieved
      if (status.equalsIgnoreCase("OK")) {
   			// On this path only status is checked, and the returned text is message.value.
   			JSONObject objValue = (JSONObject) jsonObject.get("message");
		    return new PluginResult(PluginResult.Status.OK, objValue.getString("value"));
      }

      // Read with toString so that both a numeric -1020 and the string "-1020" match.
      String statusCode = jsonObject.get("statusCode").toString();

      // Value not found
      if (statusCode.equals("-1020")) {
	        return new PluginResult(PluginResult.Status.OK, (String) null);
      }

    } catch (JSONException ex) {
      ex.printStackTrace();
    }
    
    // Any other outcome is reported as an error
  	return new PluginResult(PluginResult.Status.ERROR, uutcalRaw); 
  }

  /**
   * Expects the first argument to be a JSON string such as {"key":"token","value":...}. The value
   * is stored in its toString form, so objects and numbers are saved as text under the key.
   */
  private PluginResult saveIntoSharedStorage(JSONArray args) {
    JSONObject returnObj = new JSONObject();
    String requestString="";
    JSONObject requestObj = new JSONObject();
    String jsonKey = null;
    String jsonValue = null;
    try {
      requestString = args.getString(0);
      Log.i("saveIntoSharedStorage", " Start saveIntoSharedStorage");

      requestObj = new JSONObject(requestString);
      requestObj.keys();
      SharedPreferences settings = cordova.getActivity().getSharedPreferences(BEARER_TOKENS_SHARED_STORAGE, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      jsonKey=requestObj.getString("key");
      jsonValue=requestObj.get("value").toString();
      editor.putString(jsonKey, jsonValue);
      // commit writes synchronously, which is acceptable because this runs on a worker thread; the
      // success reply is built only after it returns.
      editor.commit();
      returnObj.put("message", "saved successfully!");
      return new PluginResult(PluginResult.Status.OK, returnObj.toString());
    } catch (Exception e) {
      e.printStackTrace();
      JSONObject errObj = new JSONObject();
      try {
        errObj.put("status", "KO");
        errObj.put("statusCode", "0");
        errObj.put("message", e.getMessage());
      } catch (JSONException jEx) {
      }
      return new PluginResult(PluginResult.Status.ERROR, errObj.toString());
    }
  }

  /**
   * Unlike saving, the first argument here is the key itself, not a JSON request. An absent key
   * gives OK with a null payload.
   */
  private PluginResult getFromSharedStorage(JSONArray args) {
    String strReturn;
    String requestString="";
    try {
      requestString = args.getString(0);
      Log.i("getFromSharedStorage", " Start getFromSharedStorage with:" + args);
      SharedPreferences settings = cordova.getActivity().getSharedPreferences(BEARER_TOKENS_SHARED_STORAGE, Context.MODE_PRIVATE);
      strReturn = settings.getString(requestString, null);
      if (strReturn == null)
        return new PluginResult(PluginResult.Status.OK, (String)null);
      else
        return new PluginResult(PluginResult.Status.OK, strReturn);
    } catch (Exception e) {
      e.printStackTrace();
      JSONObject errObj = new JSONObject();
      try {
        errObj.put("status", "KO");
        errObj.put("statusCode", "0");
        errObj.put("message", e.getMessage());
      } catch (JSONException jEx) {
      }
      return new PluginResult(PluginResult.Status.ERROR, errObj.toString());
   }
  }

  /**
   * Arguments are [file name, key, value], all read as strings; mode 0 is MODE_PRIVATE. A missing
   * argument throws JSONException, which is reported as ERROR with no message.
   */
  private PluginResult savePreference(JSONArray args) {
    try {
      SharedPreferences settings = cordova.getActivity().getSharedPreferences(
          args.getString(0), 0);
      SharedPreferences.Editor editor = settings.edit();
      editor.putString(args.getString(1), args.getString(2));
      editor.commit();

      return new PluginResult(PluginResult.Status.OK);
    } catch (JSONException e) {
      e.printStackTrace();
      return new PluginResult(PluginResult.Status.ERROR);
    }
  }

  /**
   * Arguments are [file name, key]. Removing a key that does not exist still reports OK.
   */
  private PluginResult removePreference(JSONArray args) {
    try {
      SharedPreferences settings = cordova.getActivity().getSharedPreferences(
          args.getString(0), 0);
      SharedPreferences.Editor editor = settings.edit();
      editor.remove(args.getString(1));
      editor.commit();

      return new PluginResult(PluginResult.Status.OK);
    } catch (JSONException e) {
      e.printStackTrace();
      return new PluginResult(PluginResult.Status.ERROR);
    }
  }

  /**
   * Empties the entire file named by the first argument; any further arguments are not read.
   */
  private PluginResult clear(JSONArray args) {
    try {
      SharedPreferences settings = cordova.getActivity().getSharedPreferences(
          args.getString(0), 0);
      SharedPreferences.Editor editor = settings.edit();
      editor.clear();
      editor.commit();

      return new PluginResult(PluginResult.Status.OK);
    } catch (JSONException e) {
      e.printStackTrace();
      return new PluginResult(PluginResult.Status.ERROR);
    }
  }

  /**
   * Arguments are [file name, key]. An absent key yields OK with a null payload rather than an
   * error.
   */
  private PluginResult loadPreference(JSONArray args) {
    String strReturn;
    try {
      SharedPreferences settings = cordova.getActivity().getSharedPreferences(
          args.getString(0), 0);
      strReturn = settings.getString(args.getString(1), null);
      return new PluginResult(PluginResult.Status.OK, strReturn);
    } catch (JSONException e) {
      e.printStackTrace();
      return new PluginResult(PluginResult.Status.ERROR);
    }

  }

  /**
   * Reports true when the package's lastUpdateTime differs from its firstInstallTime. On a fresh
   * install the two times are equal, so the result is false; after an update they differ, so it is
   * true.
   */
  private PluginResult isInstallFromUpdate() {
    try {
      Boolean fromUpdate;
      long firstInstallTime = cordova.getContext().getPackageManager()
          .getPackageInfo(cordova.getActivity().getPackageName(), 0).firstInstallTime;
      long lastUpdateTime = cordova.getContext().getPackageManager()
          .getPackageInfo(cordova.getActivity().getPackageName(), 0).lastUpdateTime;

      fromUpdate = firstInstallTime != lastUpdateTime;

      return new PluginResult(PluginResult.Status.OK, fromUpdate);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return new PluginResult(PluginResult.Status.ERROR);
    }
  }

  /**
   * Looks up a resource id by name and type in the activity's own package. getIdentifier returns 0
   * when no such resource exists.
   */
  public static int getAppResource(Activity activity, String name,
      String resourseType) {
    return activity.getResources().getIdentifier(name, resourseType,
        activity.getPackageName());
  }
}
