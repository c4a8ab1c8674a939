/*
 * Converts the SDK's tracking configuration, four boolean flags, to and from JSON, and registers
 * the get and set actions for automatic interaction tracking. The get action reads MxoSdk's
 * current tracking configuration and returns it as a JSONObject. The set action merges the first
 * Cordova argument into a builder seeded from the current configuration and hands the result to
 * MxoSdk. Flags that are left out keep their present values, including those that
 * MXOCordovaPlugin.initialize disabled.
 */
package com.zalbetia.mxo.cordova;

import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

import app.interactions.MxoSdk;
import app.tracking.TrackingConfiguration;

import callbacks.ErrorCallback;
import callbacks.SuccessCallback;

final class InteractionTrackingConfigs {

    static JSONObject toJson(final TrackingConfiguration config) {
        try {
            return toJsonObject(config);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    static TrackingConfiguration fromArgs(final CordovaArgs cordovaArgs) {
        try {
            return parseConfig(cordovaArgs);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns null for a null configuration; putOpt leaves out any flag whose getter yields null.
     */
    private static JSONObject toJsonObject(final TrackingConfiguration config) throws JSONException {
        if (null == config) {
            return null;
        }

        final JSONObject data = new JSONObject();
        data.putOpt("disableInteractionTracking", config.getDisableInteractionTracking());
        data.putOpt("disableOutboundLinkTracking", config.getDisableOutboundLinkTracking());
        data.putOpt("disableWebViewInteractionTracking", config.getDisableWebViewInteractionTracking());
        data.putOpt("usingCustomWebViewClient", config.getUsingCustomWebViewClient());
        return data;
    }

    /**
     * A missing or non-object first argument gives null rather than an unchanged configuration.
     */
    private static TrackingConfiguration parseConfig(final CordovaArgs cordovaArgs) throws JSONException {
        final JSONObject data = cordovaArgs.optJSONObject(0);
        if (null == data) {
            return null;
        }

        final TrackingConfiguration config = MxoSdk.getTrackingConfiguration();
        final TrackingConfiguration.Builder result = config != null ?
                config.toBuilder() : new TrackingConfiguration.Builder();

        {
            // Each flag accepts a JSON boolean or the strings "true" and "false" in any case, so
            // "TRUE" sets it. Numbers such as 1, other strings such as "yes", null and a missing
            // key all leave the current value. The same pattern repeats for the other three flags.
            final Object val = data.opt("disableInteractionTracking");
            if (val instanceof Boolean) {
                result.withDisableInteractionTracking((Boolean) val);
            } else if (val instanceof String) {
                if ("true".equalsIgnoreCase((String) val)) {
                    result.withDisableInteractionTracking(true);
                } else if ("false".equalsIgnoreCase((String)val)) {
                    result.withDisableInteractionTracking(false);
                }
            }
        }

        {
            final Object val = data.opt("disableOutboundLinkTracking");
            if (val instanceof Boolean) {
                result.withDisableOutboundLinkTracking((Boolean) val);
            } else if (val instanceof String) {
                if ("true".equalsIgnoreCase((String) val)) {
                    result.withDisableOutboundLinkTracking(true);
                } else if ("false".equalsIgnoreCase((String)val)) {
                    result.withDisableOutboundLinkTracking(false);
                }
            }
        }

        {
            // An unrecognized value here is ignored without raising an error, so callers still get
            // success when nothing changed.
            final Object val = data.opt("disableWebViewInteractionTracking");
            if (val instanceof Boolean) {
                result.withDisableWebViewInteractionTracking((Boolean) val);
            } else if (val instanceof String) {
                if ("true".equalsIgnoreCase((String) val)) {
                    result.withDisableWebViewInteractionTracking(true);
                } else if ("false".equalsIgnoreCase((String)val)) {
                    result.withDisableWebViewInteractionTracking(false);
                }
            }
        }

        {
            // initialize never sets this flag, so it starts from whatever the SDK's current
            // configuration holds, or from what a new builder holds.
            final Object val = data.opt("usingCustomWebViewClient");
            if (val instanceof Boolean) {
                result.withUsingCustomWebViewClient((Boolean) val);
            } else if (val instanceof String) {
                if ("true".equalsIgnoreCase((String) val)) {
                    result.withUsingCustomWebViewClient(true);
                } else if ("false".equalsIgnoreCase((String)val)) {
                    result.withUsingCustomWebViewClient(false);
                }
            }
        }

        // build runs once after all four flags, so the configuration passed on carries the merged
        // values of every flag.
        return result.build();
    }

    /**
     * Both actions are registered under the names passed to their constructors, which JavaScript
     * uses as the action string.
     */
    static void registerAll() {
        MXOCordovaPlugin.register(new GetInteractionTrackingApi());
        MXOCordovaPlugin.register(new SetInteractionTrackingApi());
    }

    // Rethrows the original throwable unchecked, so callers still see a JSONException as such.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    static final class GetInteractionTrackingApi extends CordovaApi<Void> {
        GetInteractionTrackingApi() {
            super("getAutomaticInteractionTrackingConfiguration");
        }

        private static String describe(final JSONObject data) {
            return "Get MXO AutomaticInteractionTrackingConfiguration: " + data;
        }

        @Override
        protected Void parseArgs(final CordovaArgs cordovaArgs) throws JSONException {
            return null;
        }

        @Override
        protected void execute(final Void unused, final ErrorCallback<String, Throwable> errorCallback,
                               final SuccessCallback<Object> successCallback) throws JSONException {
            // A null tracking configuration yields null, which respond sends as an empty success.
            final JSONObject data = InteractionTrackingConfigs.toJson(MxoSdk.getTrackingConfiguration());
            sdk.info(null, () -> describe(data));
            successCallback.accept(data);
        }
    }

    static final class SetInteractionTrackingApi extends CordovaApi<TrackingConfiguration> {
        SetInteractionTrackingApi() {
            super("setAutomaticInteractionTrackingConfiguration");
        }

        private static String describe(final TrackingConfiguration data) {
            return "Set MXO OptOutConfiguration: " + data;
        }

        @Override
        protected TrackingConfiguration parseArgs(final CordovaArgs cordovaArgs) throws JSONException {
            // fromArgs rethrows a JSONException unchanged, so CordovaApi.run still reports it as
            // invalid arguments.
            return InteractionTrackingConfigs.fromArgs(cordovaArgs);
        }

        @Override
        protected void execute(final TrackingConfiguration data, final ErrorCallback<String, Throwable> errorCallback,
                               final SuccessCallback<Object> successCallback) throws JSONException {
            // A null data value, from a missing first argument, is passed on to the SDK unchanged.
            MxoSdk.setTrackingConfiguration(data);
            sdk.info(null, () -> describe(data));
            successCallback.accept(null);
        }
    }


}
