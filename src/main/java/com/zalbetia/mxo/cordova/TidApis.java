/*
 * Registers two actions around the SDK's TID: getTid returns MxoSdk's current value to JavaScript,
 * and clearTid clears it. Neither reads arguments, so parseArgs returns null and any arguments
 * passed are ignored.
 */
package com.zalbetia.mxo.cordova;

import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

import app.interactions.MxoSdk;

import callbacks.ErrorCallback;
import callbacks.SuccessCallback;

final class TidApis {

    static class GetTidApi extends CordovaApi<Void> {
        GetTidApi() {
            super("getTid");
        }

        private static String describe(final String data) {
            return "TID: " + data;
        }

        @Override
        protected Void parseArgs(final CordovaArgs args) throws JSONException {
            return null;
        }

        @Override
        protected void execute(Void unused, final ErrorCallback<String, Throwable> errorCallback,
                               final SuccessCallback<Object> successCallback) throws JSONException {
            // respond sends a String result as text and a null TID as an empty success, so
            // JavaScript sees no value rather than an error.
            final String tid = MxoSdk.getTid();
            sdk.info(null, () -> describe(tid));
            successCallback.accept(tid);
        }
    }

    static class ClearTidApi extends CordovaApi<Void> {
        ClearTidApi() {
            super("clearTid");
        }

        private static String describe() {
            return "Cleared TID.";
        }

        @Override
        protected Void parseArgs(final CordovaArgs args) throws JSONException {
            return null;
        }

        @Override
        protected void execute(Void unused, final ErrorCallback<String, Throwable> errorCallback,
                               final SuccessCallback<Object> successCallback) throws JSONException {
            // Success carries no payload; a failure in clearTid reaches CordovaApi.run's outer
            // catch and is reported as "clearTid Error.".
            MxoSdk.clearTid();
            sdk.info(null, () -> describe());
            successCallback.accept(null);
        }
    }

    /**
     * Order does not matter here, since handlers are looked up by name.
     */
    static void registerAll() {
        MXOCordovaPlugin.register(new ClearTidApi());
        MXOCordovaPlugin.register(new GetTidApi());
    }

}
