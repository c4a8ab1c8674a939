/*
 * Converts the SDK's user configuration to and from the JSON used by the Cordova bridge, and
 * registers the getConfiguration and setConfiguration actions that use it. The get action reads
 * MxoSdk's current configuration and turns it into a JSONObject. It returns that object to
 * JavaScript and logs a copy with the shared secret masked. The set action parses the first
 * Cordova argument into a builder seeded from the current configuration, so keys that are left out
 * keep their present values, and then hands the built object to MxoSdk. The package-level entry
 * points wrap the checked JSON paths and rethrow failures unchanged.
 */
package com.zalbetia.mxo.cordova;

import java.net.URI;

import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

import app.interactions.MxoSdk;

import app.config.UserRole;
import user.UserState;

import callbacks.ErrorCallback;
import callbacks.SuccessCallback;

final class ConfigurationConverter {

    static JSONObject toJson(final UserState state) {
        try {
            return toJsonObject(state);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    static UserState fromArgs(final CordovaArgs cordovaArgs) {
        try {
            return parseConfig(cordovaArgs);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns null for a null configuration. Otherwise URIs are written as strings and putOpt
     * leaves out any key whose value is null. The role becomes mode 1 for ADMIN and 0 for every
     * other role.
     */
    private static JSONObject toJsonObject(final UserState config) throws JSONException {
        if (null == config) {
            return null;
        }

        final JSONObject data = new JSONObject();
        final URI touchpoint = config.getTouchpoint();
        data.putOpt("touchpoint", null != touchpoint ? touchpoint.toString() : null);
        final URI host = config.getHost();
        data.putOpt("host", null != host ? host.toString() : null);
        data.putOpt("apiKey", config.getApiKey());
        data.putOpt("sharedSecret", config.getSharedSecret());
        data.putOpt("userId", config.getUserId());
        data.putOpt("mode", config.getRole() == UserRole.ADMIN ? 1 : 0);
        data.putOpt("siteKey", config.getSiteKey());
        return data;
    }

    /**
     * Only the first argument is read; if it is absent or not a JSON object, the result is null
     * and nothing is merged. Starting from toBuilder of the current configuration means that a
     * call with just {"userId":"u1"} changes the user id and keeps every other setting.
     */
    private static UserState parseConfig(final CordovaArgs cordovaArgs) throws JSONException {
        final JSONObject data = cordovaArgs.optJSONObject(0);
        if (null == data) {
            return null;
        }

        final UserState config = MxoSdk.getConfiguration();
        final UserState.Builder result = config != null ?
                config.toBuilder() : new UserState.Builder();

        // Each string key uses its own name as the default. So a missing key and a value equal to
        // the key name, for example "siteKey":"siteKey", both leave the field untouched.
        String siteKey = data.optString("siteKey", "siteKey");
        if (!siteKey.equals("siteKey")) {
            result.setSiteKey(siteKey);
        }

        String touchpoint = data.optString("touchpoint", "touchpoint");
        if (!touchpoint.equals("touchpoint")) {
            // URI.create throws IllegalArgumentException for malformed text. That is not a
            // JSONException, so CordovaApi.run reports it through its general catch as
            // "setConfiguration Error." rather than as invalid arguments.
            result.setTouchpoint(URI.create(touchpoint));
        }

        String host = data.optString("host", "host");
        if (!host.equals("host")) {
            result.setHost(URI.create(host));
        }

        String apiKey = data.optString("apiKey", "apiKey");
        if (!apiKey.equals("apiKey")) {
            result.setApiKey(apiKey);
        }

        String sharedSecret = data.optString("sharedSecret", "sharedSecret");
        if (!sharedSecret.equals("sharedSecret")) {
            result.setSharedSecret(sharedSecret);
        }

        String userId = data.optString("userId", "userId");
        if (!userId.equals("userId")) {
            result.setUserId(userId);
        }

        // Integer.MIN_VALUE marks a missing or non-numeric mode. Mode 0 selects USER, and any
        // other number, such as 1 or 2, selects ADMIN.
        int mode = data.optInt("mode", Integer.MIN_VALUE);
        if (mode != Integer.MIN_VALUE) {
            result.setRole(mode == 0 ? UserRole.USER : UserRole.ADMIN);
        }
        return result.build();
    }

    /**
     * Called from MXOCordovaPlugin's static initializer; each handler is stored under the name it
     * passes to its constructor.
     */
    static void registerAll() {
        MXOCordovaPlugin.register(new GetConfigurationApi());
        MXOCordovaPlugin.register(new SetConfigurationApi());
    }

    // Rethrows the original throwable unchecked, so callers still see a JSONException as such.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    static final class GetConfigurationApi extends CordovaApi<Void> {
        GetConfigurationApi() {
            super("getConfiguration");
        }

        private static String describe(final JSONObject data) {
            // The shared secret is masked so it does not end up in the log.
            JSONObject logged = data;
            if (data != null && data.has("sharedSecret")) {
                try {
                    // Masking works on a copy parsed from the serialized form, so the object sent
                    // back to JavaScript keeps the real secret; if copying fails, the log shows
                    // null.
                    logged = new JSONObject(data.toString());
                    logged.put("sharedSecret", "***");
                } catch (JSONException e) {
                    logged = null;
                }
            }
            return "Get MXO Configuration: " + logged;
        }

        @Override
        protected Void parseArgs(final CordovaArgs cordovaArgs) throws JSONException {
            return null;
        }

        @Override
        protected void execute(final Void unused, final ErrorCallback<String, Throwable> errorCallback,
                               final SuccessCallback<Object> successCallback) throws JSONException {
            // A null SDK configuration yields a null JSONObject, which CordovaApi.respond turns
            // into an empty success result.
            final JSONObject data = ConfigurationConverter.toJson(MxoSdk.getConfiguration());
            // The log text is passed as a supplier and built from the same data that is returned
            // to the caller.
            sdk.info(null, () -> describe(data));
            successCallback.accept(data);
        }
    }

    static final class SetConfigurationApi extends CordovaApi<UserState> {
        SetConfigurationApi() {
            super("setConfiguration");
        }

        private static String describe(final UserState data) {
            return "Set MXO Configuration: " + data;
        }

        @Override
        protected UserState parseArgs(final CordovaArgs cordovaArgs) throws JSONException {
            // Through MXOCordovaPlugin.runApi, the arguments here come from the stored preference
            // string, not from the JavaScript call. A null result from a missing or non-object
            // first argument reaches execute and is passed to MxoSdk.setConfiguration as is.
            return ConfigurationConverter.fromArgs(cordovaArgs);
        }

        @Override
        protected void execute(final UserState data, final ErrorCallback<String, Throwable> errorCallback,
                               final SuccessCallback<Object> successCallback) throws JSONException {
            MxoSdk.setConfiguration(data);
            sdk.info(null, () -> describe(data));
            // Success carries no payload, so respond sends an empty result.
            successCallback.accept(null);
        }
    }

}
