/*
 * Cordova plugin entry point that routes JavaScript action names to registered CordovaApi
 * handlers. A static initializer fills a shared name-to-handler map, guarded by a read-write lock,
 * when the class loads. execute looks up the handler and runs it on Cordova's thread pool, so
 * replies arrive later through the CallbackContext. For setConfiguration, the arguments come from
 * a pipe-separated preference string instead of the JavaScript call. initialize disables automatic
 * and web view interaction tracking in the SDK.
 */
package com.zalbetia.mxo.cordova;

import android.util.Log;

import app.interactions.MxoSdk;
import app.logging2.Logger2;
import app.tracking.TrackingConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MXOCordovaPlugin extends CordovaPlugin {

    /**
     * Static, so one registry is shared by every plugin instance; reads and writes both go through
     * this lock.
     */
    private final static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final static Map<String, CordovaApi<?>> handlers = new HashMap<>();
    private final Logger2 errorReporter = SdkProvider.get();

    static {
        // All registrations share one try, so a throwable from one group skips every group after
        // it and is written only to the Android log. The skipped actions then report as missing.
        try {
            ConfigurationConverter.registerAll();
            LoggingConfigHelper.registerActions();
            AdditionalApis.registerAll();
            TidApis.registerAll();
            IdentityTransferSupport.registerActions();
            OptOutConfigBridge.registerActions();
            InteractionTrackingConfigs.registerAll();
            LocationConverter.register();
            VersionApis.register();
            TelemetryApis.register();
        } catch (Throwable t) {
            Log.e("ExampleMXO", "Init Error.", t);
        }
    }

    /**
     * A later registration with the same name replaces the earlier handler.
     */
    static void register(final CordovaApi<?> api) {
        final Lock writeLock = lock.writeLock();
        try {
            writeLock.lock();
            handlers.put(api.getName(), api);
        } catch (Throwable ignored) {
        }
        writeLock.unlock();
    }

    /**
     * Returns null for an unknown action or if the lookup throws.
     */
    private static CordovaApi<?> findHandler(final String action) {
        final Lock readLock = lock.readLock();
        final CordovaApi<?> api;
        try {
            readLock.lock();
            api = handlers.get(action);
        } catch (Throwable ignored) {
            readLock.unlock();
            return null;
        }
        readLock.unlock();
        return api;
    }

    private static String missingApiMessage(final String apiName) {
        return String.format("MXO Cordova %s Error.", "missing api (" + apiName + ")");
    }

    private static String apiErrorMessage(final String apiName) {
        return String.format("MXO Cordova %s Error.", "api " + apiName);
    }

    /**
     * For setConfiguration, the caller's arguments are ignored and replaced by storedConfiguration
     * wrapped in CordovaArgs. Anything that escapes run, including a failure reading that
     * preference, is logged and sent as an error such as "MXO Cordova api setConfiguration
     * Error.". The plain localized message is the fallback when no JSON error is built.
     */
    private void runApi(final String action, final CordovaApi<?> api,
                        final CallbackContext context, final CordovaArgs args) {
        try {
            if (action.equalsIgnoreCase("setConfiguration")) {
                api.run(new CordovaArgs(storedConfiguration()), context);
            } else {
                api.run(args, context);
            }
        } catch (Throwable t) {
            errorReporter.error(t, () -> apiErrorMessage(action));
            final JSONObject e = ApiErrorBuilder.create()
                    .setMessage(String.format("MXO Cordova %s Error.", "api " + action))
                    .setApiName(action)
                    .setCause(t)
                    .toJson();
            if (e != null) {
                context.error(e);
            } else {
                context.error(t.getLocalizedMessage());
            }
        }
    }

    private static String executeErrorMessage() {
        return String.format("MXO Cordova %s Error.", "execute");
    }

    private static String autoTrackingMessage() {
        return "Automatic Interaction Tracking not supported for Cordova. Disabling.";
    }

    private static String initializeErrorMessage() {
        return String.format("MXO Cordova %s Error.", "initialize");
    }

    @Override
    public boolean execute(final String action, final CordovaArgs args, final CallbackContext context) throws JSONException {
        try {
            final CordovaApi<?> api = findHandler(action);
            if (api != null) {
                cordova.getThreadPool().execute(() -> runApi(action, api, context, args));
                return true;
            } else {
                errorReporter.error(null, () -> missingApiMessage(action));
                return false;
            }
        } catch (Throwable t) {
            errorReporter.error(t, () -> executeErrorMessage());
        }
        return false;
    }

    /**
     * Reads MXO_PLUGIN_CONFIGURATION as seven pipe-separated fields in the order siteKey, apiKey,
     * sharedSecret, userId, host, touchpoint, admin flag. It builds the one-element argument array
     * that ConfigurationConverter.parseConfig expects. For example, "s|a|x|u|h|t|true" gives mode
     * 1, while admin text other than "true" in any case gives 0.
     */
    public JSONArray storedConfiguration() {
        final String storedConfiguration = preferences.getString("MXO_PLUGIN_CONFIGURATION", null);
        final String[] configParts = storedConfiguration.split("\\|");

        final String siteKey = configParts[0];
        final String apiKey = configParts[1];
        final String sharedSecret = configParts[2];
        final String userId = configParts[3];
        final String host = configParts[4];
        final String touchpoint = configParts[5];
        final boolean adminMode = Boolean.parseBoolean(configParts[6]);

        // Every field is written as a string, so parseConfig then applies any value that differs
        // from its key name, and host and touchpoint go through URI.create.
        final JSONObject configJson = new JSONObject();
        try {
            configJson.put("siteKey", siteKey);
            configJson.put("touchpoint", touchpoint);
            configJson.put("host", host);
            configJson.put("apiKey", apiKey);
            configJson.put("sharedSecret", sharedSecret);
            configJson.put("userId", userId);
            configJson.put("mode", adminMode ? 1 : 0);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray args = new JSONArray();
        args.put(configJson);
        return args;
    }

    @Override
    public void initialize(final CordovaInterface cordova, final CordovaWebView webView) {
        super.initialize(cordova, webView);
        try {
            // Automatic interaction tracking is not supported for Cordova, so it is disabled here.
            errorReporter.warn(null, () -> autoTrackingMessage());
            // Only the interaction and web view flags are set here; the other flags keep what a
            // new builder holds.
            final TrackingConfiguration trackingConfig = new TrackingConfiguration.Builder()
                    .withDisableInteractionTracking(true)
                    .withDisableWebViewInteractionTracking(true)
                    .build();
            MxoSdk.setTrackingConfiguration(trackingConfig);
        } catch (Throwable t) {
            errorReporter.error(t, () -> initializeErrorMessage());
        }
    }
}
