package device;

import android.content.ContextWrapper;
import android.os.Build;
import android.provider.Settings;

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
