/*
 * Base class for each Cordova action. It holds the action name and a logger, splits a call into
 * parseArgs and execute, and turns results and failures into CallbackContext replies. run parses
 * first, then executes with callbacks bound to the same context, so subclasses never touch the
 * context directly.
 */
package com.zalbetia.mxo.cordova;

import app.logging2.Logger2;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.ErrorCallback;
import callbacks.SuccessCallback;

abstract class CordovaApi<A> {
    protected final Logger2 sdk;
    private final String name;

    protected CordovaApi(final String name) {
        this.name = name;
        // SdkProvider.get falls back to a default logger, so sdk is not null for subclasses.
        this.sdk = SdkProvider.get();
    }

    private void fail(final CallbackContext context, final String error, final Throwable cause) {
        sendError(context, error, cause);
    }

    /**
     * JSONObject and String results are sent as such; null or any other type produces an empty
     * success.
     */
    private static void respond(final CallbackContext context, final Object data) {
        if (data instanceof JSONObject) {
            context.success((JSONObject) data);
        } else if (data instanceof String) {
            context.success((String) data);
        } else {
            context.success();
        }
    }

    private static String messageOf(final String message) {
        return message;
    }

    /**
     * A null name becomes "Unknown Api." and a null message becomes the name plus " Error.", for
     * example "getTid Error.". The JSON error from ApiErrorBuilder is preferred, and the plain
     * message is sent only when the builder yields null.
     */
    private void sendError(final CallbackContext context,
                           final String message, final Throwable cause) {
        String apiName = getName();
        if (apiName == null) {
            apiName = "Unknown Api.";
        }
        final String finalMessage;
        if (message == null) {
            finalMessage = apiName + " Error.";
        } else {
            finalMessage = message;
        }
        sdk.error(cause, () -> messageOf(finalMessage));
        final JSONObject e = ApiErrorBuilder.create()
                .setApiName(apiName)
                .setMessage(finalMessage)
                .setCause(cause)
                .toJson();
        if (e != null) {
            context.error(e);
        } else {
            context.error(finalMessage);
        }
    }

    final String getName() {
        return name;
    }

    /**
     * Only a JSONException from parseArgs is reported as "Invalid Arguments provided."; the
     * converters rethrow it unchanged, so this catch still matches. Any other throwable from
     * either step falls to the outer catch with a null message.
     */
    void run(final CordovaArgs args, final CallbackContext context) {
        try {
            final A data;
            try {
                data = parseArgs(args);
            } catch (JSONException e) {
                sendError(context, "Invalid Arguments provided.", e);
                return;
            }
            execute(data, (error, cause) -> fail(context, error, cause),
                    res -> respond(context, res));
        } catch (Throwable t) {
            sendError(context, null, t);
        }
    }

    protected abstract A parseArgs(final CordovaArgs cordovaArgs) throws JSONException;

    protected abstract void execute(final A data, final ErrorCallback<String, Throwable> errorCallback,
                                    final SuccessCallback<Object> successCallback) throws JSONException;
}
