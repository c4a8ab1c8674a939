package app.reporting;

import detection.EmulatorDetector;

import android.content.ContextWrapper;

import interaction.CustomerInteractionData;

import device.info.AppInfo;

import device.DeviceInfo;

import session.SessionTracker;

import org.json.JSONException;
import org.json.JSONObject;

import util.hex.HexUtil;

/**
 * Central reporting dispatcher.
 */
public class ReportDispatcher {

    public static void dispatchInit(String drTag, ContextWrapper contextWrapper) {

        // The three collectors run in this same order in every dispatch method, so keep them
        // aligned when adding or removing one.
        CustomerInteractionData.init(drTag, contextWrapper);
        SessionTracker.init(drTag, contextWrapper);
        DeviceInfo.init(drTag, contextWrapper);
    }

    /**
     * Builds one JSON object with four sections, each under a decoded key, and returns whatever
     * EmulatorDetector.send returns for it.
     */
    public static String buildEncryptedPayload(String drTag, ContextWrapper contextWrapper) throws JSONException {

        JSONObject messageToSend = new JSONObject();

        JSONObject dataCollectorsCibData = CustomerInteractionData.collect(drTag, contextWrapper);
        JSONObject dataCollectorsSessionTracker = SessionTracker.collect(drTag, contextWrapper);
        JSONObject dataCollectorsDeviceInfo = DeviceInfo.collect(drTag, contextWrapper);
        JSONObject dataCollectorsSessionId = AppInfo.buildJson(contextWrapper);

        messageToSend.put(HexUtil.decodeHexString("5C01"), dataCollectorsSessionId);
        messageToSend.put(HexUtil.decodeHexString("510E"), dataCollectorsCibData);
        messageToSend.put(HexUtil.decodeHexString("511A"), dataCollectorsSessionTracker);
        messageToSend.put(HexUtil.decodeHexString("5D1B"), dataCollectorsDeviceInfo);

        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        return EmulatorDetector.send(messageToSend.toString().getBytes(), false);
    }

    public static void dispatchPause(String drTag, ContextWrapper contextWrapper) {

        // Any Throwable, including Errors, is swallowed. A failing collector skips the ones after
        // it in this call and never reaches the caller.
        try {

            CustomerInteractionData.pause(drTag, contextWrapper);
            SessionTracker.pause(drTag, contextWrapper);
            DeviceInfo.pause(drTag, contextWrapper);

        } catch (Throwable ignored) {}
    }

    public static void dispatchResume(String drTag, ContextWrapper contextWrapper) {

        try {

            CustomerInteractionData.resume(drTag, contextWrapper);
            SessionTracker.resume(drTag, contextWrapper);
            DeviceInfo.resume(drTag, contextWrapper);

        } catch (Throwable ignored) {}
    }

    /**
     * Matches functionName case-insensitively. Unmatched names, the init action and any failure
     * all return an empty string; only the payload action returns content.
     */
    public static String handleAction(String drTag, String functionName, ContextWrapper contextWrapper) {

        try {

            if (HexUtil.decodeHexString("02587C").equalsIgnoreCase(functionName)) {

                dispatchInit(drTag, contextWrapper);

            } else if (HexUtil.decodeHexString("02587D").equalsIgnoreCase(functionName)) {

                return buildEncryptedPayload(drTag, contextWrapper);
            }

        } catch (Throwable th) {

            // A failure while sending the error report is swallowed as well, so this method never
            // throws. A null exception message is appended as "null".
            try {

                String message = HexUtil.decodeHexString("753A1F36150A15") + th.getMessage();

                EmulatorDetector.send(message.getBytes(), false);

            } catch (Throwable ignored) {}
        }

        return "";
    }

    public static void dispatchFlush(String drTag, ContextWrapper contextWrapper) {

        try {

            CustomerInteractionData.flush(drTag, contextWrapper);
            SessionTracker.flush(drTag, contextWrapper);
            DeviceInfo.flush(drTag, contextWrapper);

        } catch (Throwable ignored) {}
    }

    public static void reportException(Exception ex, ContextWrapper contextWrapper) {

        try {

            CustomerInteractionData.recordException(ex, contextWrapper);
            SessionTracker.recordException(ex, contextWrapper);
            DeviceInfo.recordException(ex, contextWrapper);

        } catch (Throwable ignored) {}
    }

    public static void reportEvent(String eventName, ContextWrapper contextWrapper) {

        try {
            // Only DeviceInfo records plain events; the other collectors are not told.
            DeviceInfo.recordEvent(eventName, contextWrapper);
        } catch (Throwable ignored) {}
    }

    public static void dispatchWithValue(String eventName, String eventValue, ContextWrapper contextWrapper) {

        try {

            CustomerInteractionData.recordWithValue(eventName, eventValue, contextWrapper);
            SessionTracker.recordWithValue(eventName, eventValue, contextWrapper);
            DeviceInfo.recordWithValue(eventName, eventValue, contextWrapper);

        } catch (Throwable ignored) {}
    }
}
