package device;

import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import app.crypto.HashFacade;
import eb.SecureStorage;
import eb.StorageKey;
import encoding.Encoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's view of the device: its identifiers and the device section of the operation
 * reports that ReportDispatcher builds (what was recorded since the operation began).
 */
public class DeviceInfo {

    private static final JSONArray events = new JSONArray();

    public static String getId(ContextWrapper context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The device kind that OTPs carry (OtpHelper's mode): this library runs on Android. */
    public static final int DEVICE_TYPE_ANDROID = 1;

    public static String getDeviceId(ContextWrapper context) {
        return getId(context);
    }

    public static String readDeviceId(ContextWrapper context) {
        return getId(context);
    }

    public static String getDeviceModel(ContextWrapper context) {
        return Build.MODEL;
    }

    public static String getDeviceName(ContextWrapper context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppVersion(ContextWrapper context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getDeviceType(ContextWrapper context) {
        return DEVICE_TYPE_ANDROID;
    }

    public static int getDeviceCode(ContextWrapper context) {
        return getDeviceType(context);
    }

    public static int getKeyVersion(ContextWrapper context) {
        return getDeviceType(context);
    }

    public static int getDeviceFlag(ContextWrapper context) {
        return getDeviceType(context);
    }

    public static int getDeviceFlags(ContextWrapper context) {
        return getDeviceType(context);
    }

    public static int getDeviceIdentifier(ContextWrapper context) {
        return getDeviceType(context);
    }

    /** The code a CIS is confirmed with by SMS: the first 8 hex digits of its hash, upper case. */
    public static String getDeviceCode(String cis) {
        return cis == null ? null : HashFacade.hashText(cis).substring(0, 8).toUpperCase();
    }

    /** What binds a value to this device (ValueCheck): the encoded ANDROID_ID. */
    public static String getDeviceHash(ContextWrapper context) {
        return Encoder.encode(String.valueOf(getId(context)));
    }

    /** The device's fingerprint in requests: the encoded ANDROID_ID and build fingerprint. */
    public static String getFingerprint(ContextWrapper context) {
        return Encoder.encode(getId(context) + "|" + Build.FINGERPRINT);
    }

    public static String getDeviceDescriptor(ContextWrapper context) {
        JSONObject descriptor = new JSONObject();
        try {
            descriptor.put("manufacturer", Build.MANUFACTURER);
            descriptor.put("model", Build.MODEL);
            descriptor.put("os", "Android");
            descriptor.put("osVersion", Build.VERSION.RELEASE);
            descriptor.put("sdk", Build.VERSION.SDK_INT);
            descriptor.put("appVersion", getAppVersion(context));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return descriptor.toString();
    }

    public static String getDescriptor(ContextWrapper context) {
        return getDeviceDescriptor(context);
    }

    /** The device field of a migration UID: letters, digits, '-' and '_' only. */
    public static String normalizeDevice(String device) {
        return device == null ? null : device.trim().replaceAll("[^A-Za-z0-9_-]", "");
    }

    /** The part after the last '-' of a migration UID's last field (all of it when it has none). */
    public static String extractSuffix(String value) {
        return value == null ? null : value.substring(value.lastIndexOf('-') + 1);
    }

    /** The session flag (mobile banking active) that activation and login replies switch on. */
    public static void applySessionFlag(ContextWrapper context, boolean active) {
        new SecureStorage(context).saveValue(StorageKey.MOBILE_BANKING_ACTIVE, active ? String.valueOf(true) : "");
    }

    /** The device clock may stand in for the server's only when the user lets the network set it. */
    public static boolean isDeviceTimeAllowed(ContextWrapper context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    public static boolean isOnline(ContextWrapper context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(ContextWrapper.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static synchronized void init(String tag, ContextWrapper context) {
        events.put("init:" + tag);
    }

    public static synchronized void pause(String tag, ContextWrapper context) {
        events.put("pause:" + tag);
    }

    public static synchronized void resume(String tag, ContextWrapper context) {
        events.put("resume:" + tag);
    }

    public static synchronized void flush(String tag, ContextWrapper context) {
        while (events.length() > 0) {
            events.remove(0);
        }
    }

    public static synchronized void recordException(Exception e, ContextWrapper context) {
        events.put("exception:" + e);
    }

    public static synchronized void recordEvent(String name, ContextWrapper context) {
        events.put(name);
    }

    public static synchronized void recordWithValue(String name, String value, ContextWrapper context) {
        events.put(name + "=" + value);
    }

    public static synchronized JSONObject collect(String tag, ContextWrapper context) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("id", getId(context));
        result.put("model", Build.MODEL);
        result.put("manufacturer", Build.MANUFACTURER);
        result.put("sdk", Build.VERSION.SDK_INT);
        result.put("events", new JSONArray(events.toString()));
        return result;
    }
}
