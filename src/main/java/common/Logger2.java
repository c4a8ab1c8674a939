package common;

import android.util.Log;

/**
 * The security library's static logger. Every level writes to logcat under one tag; the variants
 * with other names are the same levels under the names their callers use.
 */
public class Logger2 {

    private static final String TAG = "gsec";

    public static void trace(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void logWarning(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    public static void exception(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    public static void logException(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    public static void logThrowable(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
