/*
 * Connects web calls to the gsec InteractionResult library and to a biometric screen. execute
 * accepts three actions, queues the work on Cordova's thread pool and returns true at once. MBLib
 * and onRespMBLib answer from the worker thread, while MBLibFP launches BiometricActivity and
 * completes later in onActivityResult. The callbackPlugin field carries the pending biometric
 * callback between those two methods and holds one callback at a time, so a second MBLibFP call
 * replaces the stored one.
 */
package uc.talvarix.plugin;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import gsec.InteractionResult;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class gsecLibPlugin extends CordovaPlugin {

	ContextWrapper cw = null;

  CallbackContext callbackPlugin = null;

  /**
   * Request code that lets onActivityResult pick out the biometric activity's result from any
   * others delivered to this plugin.
   */
  private static final int REQUEST_CODE_BIOMETRIC	 = 0x1;

  @Override
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

    // Unknown actions are rejected here so the framework reports them; known ones are matched
    // on the worker thread.
    if (!action.equalsIgnoreCase("MBLib") && !action.equalsIgnoreCase("MBLibFP") && !action.equalsIgnoreCase("onRespMBLib")) {
      return false;
    }
    cordova.getThreadPool().execute(new Runnable() {
      public void run() {
        cw = cordova.getActivity();

        if (action.equalsIgnoreCase("MBLib")) {
					try {
						String method = args.getString(0);
						String data = args.getString(1);

						// Arguments are [method, data]. The reply must be JSON containing status
						// and statusCode; otherwise the catch sends the parse error message.
						String uiacsnRaw = InteractionResult.call(method,data,cw);

						JSONObject jsonObject = new JSONObject(uiacsnRaw);

						String status = jsonObject.getString("status");
						String statusCode = jsonObject.getString("statusCode");

						// Success requires status OK with statusCode 200 or 201. A nested message
						// object is turned into a string before replying; otherwise the raw reply
						// is sent unchanged.
						if(status.equalsIgnoreCase("OK") && ((statusCode.equalsIgnoreCase("200") || (statusCode.equalsIgnoreCase("201")))) ){

							if(jsonObject.get("message")!= null && jsonObject.get("message") instanceof JSONObject){
								JSONObject objMessage = (JSONObject)jsonObject.get("message");
								jsonObject.put("message", objMessage.toString());
								callbackContext.success(jsonObject.toString());
							}else{
								callbackContext.success(uiacsnRaw);
							}

						}else{
							callbackContext.error(uiacsnRaw);
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
						callbackContext.error(ex.getMessage());
					}
				}

        if (action.equalsIgnoreCase("MBLibFP")) {

					try {
            String jsonPayload = args.getString(0);
            executeBiometric(jsonPayload, callbackContext);
					} catch (JSONException ex) {
						ex.printStackTrace();
						callbackContext.error(ex.getMessage());
					}

				}

        if (action.equalsIgnoreCase("onRespMBLib")) {

					try {
            // Passes both arguments, together with cw, to processResponse, then applies the same
            // OK plus 200 or 201 rule to the returned JSON and forwards it unchanged either way.
            String decrypted = InteractionResult.processResponse(args.getString(0), args.getString(1), cw);
						JSONObject jsonObject = new JSONObject(decrypted);
						String status = jsonObject.getString("status");
						String statusCode = jsonObject.getString("statusCode");

						if(status.equalsIgnoreCase("OK") &&
								(statusCode.equalsIgnoreCase("200") || (statusCode.equalsIgnoreCase("201"))) ) {
              callbackContext.success(decrypted);
            } else {
              callbackContext.error(decrypted);
						}

					} catch (JSONException ex) {
						ex.printStackTrace();
						callbackContext.error(ex.getMessage());
					}
				}

      }
    });
    return true;
	}

  private void executeBiometric(final String payload, final CallbackContext callbackContext) {
    // The activity is started on the UI thread, while the callback is stored and NO_RESULT is sent
    // from the calling worker thread.
    cordova.getActivity().runOnUiThread(() -> {
      Intent intent = new Intent(cordova.getActivity().getApplicationContext(), BiometricActivity.class);
      intent.putExtra("payload", payload);
      cordova.startActivityForResult(this, intent, REQUEST_CODE_BIOMETRIC);
      });
    this.callbackPlugin = callbackContext;
    // Keep the callback open until the biometric activity returns
    PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
    pluginResult.setKeepCallback(true);
    this.callbackPlugin.sendPluginResult(pluginResult);
  }

  @Override
  public void onActivityResult (int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (requestCode == REQUEST_CODE_BIOMETRIC) {
      if (this.callbackPlugin != null) {
        if (resultCode == Activity.RESULT_OK) {
          // Get the resulting string
          Bundle extras = intent.getExtras();
          String output = extras.getString("gsec_result");
          // Process the payload
          String status = "KO";
          try {
            // A RESULT_OK intent is expected to carry the JSON result under gsec_result. If that
            // cannot be parsed, status stays KO and the output is sent to error.
            JSONObject jsonOutput = new JSONObject(output);
            status = jsonOutput.getString("status");
          } catch (JSONException ex) {
            ex.printStackTrace();
          }

          if (status.equalsIgnoreCase("OK"))
            this.callbackPlugin.success(output);
          else
            this.callbackPlugin.error(output);
        } else if (intent != null) {
          // A non-OK result that still returns an intent is reported as a generic error; a non-OK
          // result with no intent is reported as dismissed.
          this.callbackPlugin.error("BIOMETRIC_GENERIC_ERROR");
        } else {
          this.callbackPlugin.error("BIOMETRIC_DISMISSED");
        }
        // Cleared after any answer, so a later result with the same request code finds no callback
        // and is ignored.
        this.callbackPlugin = null;
      }
    }
  }

}
