/*
 * Passes logging-named calls to ReportDispatcher, and the device-id lookup to DeviceInfo, with the
 * arguments unchanged; no method here adds behaviour of its own. Method names do not match their
 * targets: logEvent flushes, logWarning pauses and logDebug resumes.
 */
package logging;

import android.content.ContextWrapper;

import device.DeviceInfo;

import app.reporting.ReportDispatcher;

public class ContextLogger {
    public static void logEvent(String str, ContextWrapper contextWrapper) {
        ReportDispatcher.dispatchFlush(str, contextWrapper);
    }

    public static void logWarning(String str, ContextWrapper contextWrapper) {
        ReportDispatcher.dispatchPause(str, contextWrapper);
    }

    public static String lookupValue(String str, String str2, ContextWrapper contextWrapper) {
        // Returns whatever ReportDispatcher.handleAction returns for the two strings; no lookup is
        // done here.
        return ReportDispatcher.handleAction(str, str2, contextWrapper);
    }

    public static void logDebug(String str, ContextWrapper contextWrapper) {
        ReportDispatcher.dispatchResume(str, contextWrapper);
    }

    public static String getDeviceId(ContextWrapper contextWrapper) {
        return DeviceInfo.getId(contextWrapper);
    }

    public static void logException(Exception exc, ContextWrapper contextWrapper) {
        // The exception object is passed through as is, not just its message.
        ReportDispatcher.reportException(exc, contextWrapper);
    }

    public static void logMessage(String str, ContextWrapper contextWrapper) {
        ReportDispatcher.reportEvent(str, contextWrapper);
    }

    public static void logPair(String str, String str2, ContextWrapper contextWrapper) {
        ReportDispatcher.dispatchWithValue(str, str2, contextWrapper);
    }
}
