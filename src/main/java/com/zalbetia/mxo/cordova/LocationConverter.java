/*
 * Builds an Android Location from the first Cordova argument and registers the processLocation
 * action that hands it to MxoSdk. The entry point rethrows parsing failures unchanged, so
 * CordovaApi.run reports a bad location object as invalid arguments.
 */
package com.zalbetia.mxo.cordova;

import android.location.Location;
import android.location.LocationManager;

import app.interactions.MxoSdk;

import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.ErrorCallback;
import callbacks.SuccessCallback;

final class LocationConverter {

    static Location getLocation(final CordovaArgs cordovaArgs) {
        try {
            return parseLocation(cordovaArgs);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static Location parseLocation(final CordovaArgs cordovaArgs) throws JSONException {
        final JSONObject map = cordovaArgs.optJSONObject(0);
        if (null == map) {
            return null;
        }

        // All four keys are required, because getDouble and getLong throw JSONException when a key
        // is missing or not numeric. So {"latitude":1,"longitude":2} without horizontalAccuracy or
        // timestamp fails here.
        final double latitude = map.getDouble("latitude");
        final double longitude = map.getDouble("longitude");
        final double horizontalAccuracy = map.getDouble("horizontalAccuracy");
        final long timestamp = map.getLong("timestamp");

        // The provider is fixed to GPS whatever the source of the coordinates, and accuracy is
        // narrowed from double to float.
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy((float) horizontalAccuracy);
        // setTime takes milliseconds since the epoch, so the timestamp must be sent in that unit.
        location.setTime(timestamp);
        return location;
    }

    static void register() {
        MXOCordovaPlugin.register(new LocationApi());
    }

    // Rethrows the original throwable unchecked, so callers still see a JSONException as such.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    static final class LocationApi extends CordovaApi<Location> {

        LocationApi() {
            super("processLocation");
        }

        private static String describe(final Location data) {
            return "Process Location: " + data;
        }

        @Override
        protected Location parseArgs(final CordovaArgs cordovaArgs) throws JSONException {
            // A missing or non-object first argument yields null, which execute passes to
            // MxoSdk.setLocation.
            return LocationConverter.getLocation(cordovaArgs);
        }

        @Override
        protected void execute(final Location data, final ErrorCallback<String, Throwable> errorCallback,
                               final SuccessCallback<Object> successCallback) throws JSONException {
            MxoSdk.setLocation(data);
            sdk.info(null, () -> describe(data));
            successCallback.accept(null);
        }
    }


}
