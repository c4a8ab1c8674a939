/*
 * Converts the SDK's opt-out configuration to and from JSON for Cordova calls. registerActions
 * adds a get action, which serializes the current configuration for the success callback, and a
 * set action, which parses the first argument and stores the result in the SDK. Parsing starts
 * from the configuration the SDK already holds, so fields the JSON omits keep their values.
 */
package com.zalbetia.mxo.cordova;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import callbacks.ErrorCallback;
import callbacks.SuccessCallback;
import optout.OptInOption;
import optout.OptOutConfiguration;
import org.apache.cordova.CordovaArgs;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.interactions.MxoSdk;

final class OptOutConfigBridge {
    /**
     * Rethrows any throwable from toJson unchanged, the checked JSONException included, so callers
     * need no throws clause.
     */
    static JSONObject toJsonSafely(OptOutConfiguration config) {
        try {
            return toJson(config);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    static OptOutConfiguration parseArgsSafely(CordovaArgs args) {
        try {
            return parseArgs(args);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static JSONObject toJson(OptOutConfiguration config) throws JSONException {
        if (config == null) {
            return null;
        }

        JSONObject json = new JSONObject();

        // putOpt writes nothing for a null value, so a null flag leaves the key out instead of
        // writing a JSON null.
        json.putOpt("optOut", config.getOptOut());

        JSONArray optInOptions = new JSONArray();
        for (OptInOption option : config.getOptInOptions()) {
            // Writes constant names, which are the exact strings valueOf in parseArgs accepts, so
            // the output parses back to the same set.
            optInOptions.put(option.name());
        }
        // The array is written even when empty, so an empty set shows as [] rather than a missing
        // key.
        json.putOpt("optInOptions", optInOptions);

        return json;
    }

    private static OptOutConfiguration parseArgs(CordovaArgs args) throws JSONException {
        // Null when the first argument is absent or not a JSON object, and parseArgs then returns
        // null without building anything.
        JSONObject json = args.optJSONObject(0);
        if (json == null) {
            return null;
        }

        OptOutConfiguration.Builder builder;
        OptOutConfiguration sdkConfig = MxoSdk.getOptOutConfiguration();
        if (sdkConfig != null) {
            builder = sdkConfig.toBuilder();
        }
        else {
            builder = new OptOutConfiguration.Builder();
        }

        // A boolean, or the strings true and false in any letter case, sets the flag, so "TRUE"
        // gives true; 1, "yes" or a missing key leave it as the builder had it.
        Object optOut = json.opt("optOut");
        if (optOut instanceof Boolean) {
            builder.setOptOut((Boolean) optOut);
        }
        else if (optOut instanceof String) {
            String optOutString = (String) optOut;
            if ("true".equalsIgnoreCase(optOutString)) {
                builder.setOptOut(Boolean.TRUE);
            }
            else if ("false".equalsIgnoreCase(optOutString)) {
                builder.setOptOut(Boolean.FALSE);
            }
        }

        JSONArray array = json.optJSONArray("optInOptions");
        // A present array replaces the old set whole, so [] clears it; an absent or non-array
        // value keeps the old set.
        if (array != null) {
            Set<OptInOption> optInOptions = new HashSet<>();

            for (int i = 0 ; i < array.length() ; i++) {
                String optInOptionArg = array.getString(i);
                try {
                    // valueOf needs the exact constant name; unknown or null entries are logged
                    // and dropped while valid ones are kept, and repeats collapse in the set.
                    optInOptions.add(OptInOption.valueOf(optInOptionArg));
                }
                catch (IllegalArgumentException | NullPointerException exception) {
                    Log.e("ZalbetiaMXO", "Unknown opt in options: " + optInOptionArg + ". Dropping");
                }
            }

            builder.setOptInOptions(optInOptions);
        }

        return builder.build();
    }

    static void registerActions() {
        MXOCordovaPlugin.register(new GetOptOutConfigurationAction());
        MXOCordovaPlugin.register(new SetOptOutConfigurationAction());
    }

    /**
     * Rethrows any throwable without the compiler requiring it to be declared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast throws the original throwable as is; the RuntimeException return type
        // only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    static final class GetOptOutConfigurationAction extends CordovaApi<Void> {
        GetOptOutConfigurationAction() {
            super("getOptOutConfiguration");
        }

        private static String describeResult(JSONObject result) {
            return "Get MXO OptOutConfiguration: " + result;
        }

        @Override
        protected Void parseArgs(CordovaArgs args) throws JSONException {
            return null;
        }

        @Override
        protected void execute(Void input, ErrorCallback<String, Throwable> fail, SuccessCallback<Object> success) throws JSONException {
            // A null SDK configuration gives a null result, which is passed to success as is.
            JSONObject result = OptOutConfigBridge.toJsonSafely(MxoSdk.getOptOutConfiguration());
            // The lambda defers building the message string until log calls it.
            sdk.log(null, () -> describeResult(result));
            success.accept(result);
        }
    }

    static final class SetOptOutConfigurationAction extends CordovaApi<OptOutConfiguration> {
        SetOptOutConfigurationAction() {
            super("setOptOutConfiguration");
        }

        private static String describeConfig(OptOutConfiguration config) {
            return "Set MXO OptOutConfiguration: " + config;
        }

        @Override
        protected OptOutConfiguration parseArgs(CordovaArgs args) throws JSONException {
            return parseArgsSafely(args);
        }

        @Override
        protected void execute(OptOutConfiguration input, ErrorCallback<String, Throwable> fail, SuccessCallback<Object> success) throws JSONException {
            // Stores the parsed configuration, null included, then reports success with no
            // payload.
            MxoSdk.setOptOutConfiguration(input);
            sdk.log(null, () -> describeConfig(input));
            success.accept(null);
        }
    }
}
