package org.apache.cordova.inappbrowser;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the customised in-app browser plugin that UCConfiguration configures (outside code
 * that can't be had). A small working browser: "open" shows the page in a full-screen dialog
 * with the layout the features choose, "show" shows a dialog opened hidden, "close" closes it and
 * "showNativeAlert" shows UCConfiguration's native alert. Every event goes to the callback of
 * "open".
 */
public class InAppBrowser extends CordovaPlugin {

    private static final String LOG_TAG = "InAppBrowser";
    /** Feature that picks UCConfiguration's layout: "omnichannel", "uc" or "freeform". */
    private static final String UC_LAYOUT = "uclayout";
    /** URLs with this prefix are commands from the page, not pages to load. */
    private static final String UC_COMMAND = "uc-cmd:";

    Dialog dialog;
    WebView inAppWebView;
    boolean showFooter;
    boolean showLocationBar;
    boolean showZoomControls;

    private UCConfiguration ucConfiguration;
    private CallbackContext callbackContext;

    @Override
    protected void pluginInitialize() {
        // One configuration for the plugin's life: a feature left out of a later "open" keeps the
        // value the previous one gave.
        ucConfiguration = new UCConfiguration(cordova, this);
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext)
            throws JSONException {
        switch (action) {
            case "open":
                this.callbackContext = callbackContext;
                String url = args.getString(0);
                HashMap<String, String> features = parseFeatures(args.optString(2));
                cordova.getActivity().runOnUiThread(() -> showWebPage(url, features));
                return true;
            case "show":
                cordova.getActivity().runOnUiThread(() -> {
                    if (dialog != null) {
                        dialog.show();
                    }
                });
                return true;
            case "close":
                closeDialog();
                return true;
            case "showNativeAlert":
                cordova.getActivity().runOnUiThread(() -> ucConfiguration.showNativeAlert(args));
                return true;
            default:
                return false;
        }
    }

    /** "key=value,key=value" as given to window.open. */
    private static HashMap<String, String> parseFeatures(String text) {
        HashMap<String, String> features = new HashMap<>();
        for (String option : text.split(",")) {
            String[] pair = option.split("=", 2);
            if (pair.length == 2) {
                features.put(pair[0].trim(), pair[1].trim());
            }
        }
        return features;
    }

    private void showWebPage(String url, HashMap<String, String> features) {
        Activity activity = cordova.getActivity();
        if (dialog != null) {
            dialog.dismiss();
        }
        showLocationBar = !"no".equals(features.get("location"));
        showFooter = "yes".equals(features.get("footer"));
        showZoomControls = !"no".equals(features.get("zoom"));

        dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar) {
            @Override
            public void onBackPressed() {
                ucConfiguration.goBackOrExit();
            }
        };
        dialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        LinearLayout main = new LinearLayout(activity);
        main.setOrientation(LinearLayout.VERTICAL);
        TextView location = new TextView(activity);
        inAppWebView = new WebView(activity);
        inAppWebView.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        inAppWebView.getSettings().setJavaScriptEnabled(true);
        inAppWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                if (target.startsWith(UC_COMMAND)) {
                    ucConfiguration.sendActionFallback(target);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String target, android.graphics.Bitmap icon) {
                location.setText(target);
            }
        });

        ucConfiguration.configureFeatures(features);
        String layout = features.get(UC_LAYOUT);
        if ("omnichannel".equals(layout)) {
            ucConfiguration.getOmniChannelLayout(main);
        } else if ("uc".equals(layout)) {
            ucConfiguration.getUCLayout(main);
        } else if ("freeform".equals(layout)) {
            ucConfiguration.getFreeformLayout(main);
        }

        if (showLocationBar) {
            location.setText(url);
            main.addView(location);
        }
        inAppWebView.getSettings().setBuiltInZoomControls(showZoomControls);
        main.addView(inAppWebView);
        if (showFooter) {
            Button close = new Button(activity);
            close.setText("Close");
            close.setOnClickListener(v -> closeDialog());
            main.addView(close);
        }
        dialog.setContentView(main);
        inAppWebView.loadUrl(url);
        if (!"yes".equals(features.get("hidden"))) {
            dialog.show();
        }
    }

    /** Closes the alerts and the dialog and sends the last event, "exit". */
    void closeDialog() {
        cordova.getActivity().runOnUiThread(() -> {
            if (dialog == null) {
                return;
            }
            ucConfiguration.closeAllOpenedAlerts();
            dialog.dismiss();
            dialog = null;
            inAppWebView.destroy();
            try {
                JSONObject obj = new JSONObject();
                obj.put("type", "exit");
                sendUpdate(obj, false);
            } catch (JSONException ex) {
                LOG.e(LOG_TAG, "Exit event: " + ex);
            }
        });
    }

    /** Sends an event to the page through the callback of "open". */
    void sendUpdate(JSONObject obj, boolean keepCallback) {
        if (callbackContext != null) {
            PluginResult result = new PluginResult(PluginResult.Status.OK, obj);
            result.setKeepCallback(keepCallback);
            callbackContext.sendPluginResult(result);
            if (!keepCallback) {
                callbackContext = null;
            }
        }
    }
}
