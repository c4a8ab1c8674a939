/*
 * Registers the setCordovaVersion action, which reads version strings from the first Cordova
 * argument and reports them to the SDK's telemetry reporter when one is available.
 */
package com.zalbetia.mxo.cordova;

import app.util.Services;

import telemetry.TelemetryReporter;

import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.ErrorCallback;
import callbacks.SuccessCallback;

final class TelemetryApis {

    static void register() {
        MXOCordovaPlugin.register(new SetCordovaVersionApi());
    }

    static final class SetCordovaVersionApi extends CordovaApi<TelemetryReporter.TelemetryData> {
        SetCordovaVersionApi() {
            super("setCordovaVersion");
        }

        private static String describe(final TelemetryReporter.TelemetryData data) {
            return "Set telemetry: " + data;
        }

        @Override
        protected TelemetryReporter.TelemetryData parseArgs(final CordovaArgs cordovaArgs) throws JSONException {
            // A missing or non-object argument yields null, which execute skips. Missing version
            // keys default to "unknown", and the platform is always "cordova".
            final JSONObject map = cordovaArgs.optJSONObject(0);
            if (null == map) {
                return null;
            }

            String mxoSdkVersion = map.optString("mxoSdkVersion", "unknown");
            String cordovaVersion = map.optString("cordovaVersion", "unknown");

            return new TelemetryReporter.TelemetryData("cordova", cordovaVersion, mxoSdkVersion);
        }

        @Override
        protected void execute(final TelemetryReporter.TelemetryData data, final ErrorCallback<String, Throwable> errorCallback,
                               final SuccessCallback<Object> successCallback) throws JSONException {
            // Nothing is reported or logged when no reporter exists or data is null, yet success
            // is still sent, so JavaScript cannot tell whether telemetry was recorded.
            TelemetryReporter reporter = Services.getTelemetry();
            if (reporter != null && data != null) {
                reporter.report(data);
                sdk.info(null, () -> describe(data));
            }
            successCallback.accept(null);
        }
    }

}
