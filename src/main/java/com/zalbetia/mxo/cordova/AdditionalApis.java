package com.zalbetia.mxo.cordova;

import app.interaction.Interaction;
import app.interaction.InteractionRequest;
import app.interaction.InteractionResponse;
import app.interaction.ResponseCode;
import app.interaction.ResponseCodeRequest;
import app.interactions.MxoSdk;
import callbacks.ErrorCallback;
import callbacks.SuccessCallback;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the public SDK calls that no other registrar covers: sending an interaction, sending
 * properties and sending a response code. Each takes one JSON object, {interaction, properties} or
 * {interaction, responseCode}, and answers with the response's {interaction, tid}.
 */
final class AdditionalApis {

    static void registerAll() {
        MXOCordovaPlugin.register(new SendInteractionApi());
        MXOCordovaPlugin.register(new SendPropertiesApi());
        MXOCordovaPlugin.register(new SendResponseCodeApi());
    }

    /**
     * A missing object or interaction path throws the JSONException, which CordovaApi.run reports
     * as invalid arguments. Property values are read as strings.
     */
    static InteractionRequest toInteractionRequest(final CordovaArgs args) throws JSONException {
        final JSONObject json = args.getJSONObject(0);
        final InteractionRequest.InteractionRequestBuilder builder = new InteractionRequest.InteractionRequestBuilder()
                .withInteraction(new Interaction(URI.create(json.getString("interaction"))));
        final JSONObject properties = json.optJSONObject("properties");
        if (properties != null) {
            final Map<String, String> values = new HashMap<>();
            final Iterator<String> names = properties.keys();
            while (names.hasNext()) {
                final String name = names.next();
                values.put(name, properties.getString(name));
            }
            builder.withProperties(values);
        }
        return builder.build();
    }

    static JSONObject toJson(final InteractionResponse response) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("interaction", response.getInteraction().getValue().toString());
        json.putOpt("tid", response.getTransactionId());
        return json;
    }

    /**
     * Waits on the SDK's answer (this runs on Cordova's thread pool). A failure, or no answer, goes
     * to the error callback with the given message.
     */
    static void respond(final CompletableFuture<InteractionResponse> sent, final String error,
                        final ErrorCallback<String, Throwable> errorCallback,
                        final SuccessCallback<Object> successCallback) throws JSONException {
        final InteractionResponse response;
        try {
            response = sent.get();
        } catch (ExecutionException e) {
            errorCallback.accept(error, e.getCause());
            return;
        } catch (InterruptedException e) {
            errorCallback.accept(error, e);
            return;
        }
        if (response == null) {
            errorCallback.accept(error, null);
        } else {
            successCallback.accept(toJson(response));
        }
    }

    static final class SendInteractionApi extends CordovaApi<InteractionRequest> {
        SendInteractionApi() {
            super("sendInteraction");
        }

        @Override
        protected InteractionRequest parseArgs(final CordovaArgs args) throws JSONException {
            return toInteractionRequest(args);
        }

        @Override
        protected void execute(final InteractionRequest request, final ErrorCallback<String, Throwable> errorCallback,
                               final SuccessCallback<Object> successCallback) throws JSONException {
            sdk.info(null, () -> "Send interaction: " + request);
            respond(MxoSdk.sendInteraction(request, true), "Error sending interaction.", errorCallback, successCallback);
        }
    }

    static final class SendPropertiesApi extends CordovaApi<InteractionRequest> {
        SendPropertiesApi() {
            super("sendProperties");
        }

        @Override
        protected InteractionRequest parseArgs(final CordovaArgs args) throws JSONException {
            return toInteractionRequest(args);
        }

        @Override
        protected void execute(final InteractionRequest request, final ErrorCallback<String, Throwable> errorCallback,
                               final SuccessCallback<Object> successCallback) throws JSONException {
            sdk.info(null, () -> "Send properties: " + request);
            respond(MxoSdk.sendProperties(request, true), "Error sending properties.", errorCallback, successCallback);
        }
    }

    static final class SendResponseCodeApi extends CordovaApi<ResponseCodeRequest> {
        SendResponseCodeApi() {
            super("sendResponseCode");
        }

        @Override
        protected ResponseCodeRequest parseArgs(final CordovaArgs args) throws JSONException {
            final JSONObject json = args.getJSONObject(0);
            return new ResponseCodeRequest.Builder()
                    .setInteraction(new Interaction(URI.create(json.getString("interaction"))))
                    .setResponseCode(new ResponseCode(json.getString("responseCode")))
                    .build();
        }

        @Override
        protected void execute(final ResponseCodeRequest request, final ErrorCallback<String, Throwable> errorCallback,
                               final SuccessCallback<Object> successCallback) throws JSONException {
            sdk.info(null, () -> "Send response code: " + request);
            respond(MxoSdk.sendResponseCode(request, true), "Error sending response code.", errorCallback, successCallback);
        }
    }
}
