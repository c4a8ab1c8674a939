/*
 * Registers the getVersion action, which returns MxoSdk's version string to JavaScript and logs
 * it.
 */
package com.zalbetia.mxo.cordova;

import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

import app.interactions.MxoSdk;

import callbacks.ErrorCallback;
import callbacks.SuccessCallback;

final class VersionApis {

    static void register() {
        MXOCordovaPlugin.register(new GetVersionApi());
    }

    static final class GetVersionApi extends CordovaApi<Void> {
        GetVersionApi() {
            super("getVersion");
        }

        private static String describe(final String data) {
            return "Get SDK Version: " + data;
        }

        @Override
        protected Void parseArgs(final CordovaArgs cordovaArgs) throws JSONException {
            return null;
        }

        @Override
        protected void execute(final Void unused, final ErrorCallback<String, Throwable> errorCallback,
                               final SuccessCallback<Object> successCallback) throws JSONException {
            // The version is sent as a text result; if the SDK returns null, respond sends an
            // empty success instead.
            final String data = MxoSdk.getSdkVersion();
            sdk.info(null, () -> describe(data));
            successCallback.accept(data);
        }
    }

}
