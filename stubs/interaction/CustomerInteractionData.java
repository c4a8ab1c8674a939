package interaction;

import android.content.ContextWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the fraud-detection SDK's customer interaction collector that ReportDispatcher feeds. It keeps,
 * per operation tag, when the operation started, paused and resumed and what was recorded, and
 * collect hands that back.
 */
public class CustomerInteractionData {

    private static final JSONObject sessions = new JSONObject();
    private static final JSONArray records = new JSONArray();

    private static synchronized void mark(String tag, String what) {
        try {
            JSONObject session = sessions.optJSONObject(String.valueOf(tag));
            if (session == null) {
                session = new JSONObject();
                sessions.put(String.valueOf(tag), session);
            }
            session.put(what, System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
    }

    public static void init(String tag, ContextWrapper context) {
        mark(tag, "start");
    }

    public static void pause(String tag, ContextWrapper context) {
        mark(tag, "pause");
    }

    public static void resume(String tag, ContextWrapper context) {
        mark(tag, "resume");
    }

    public static synchronized void flush(String tag, ContextWrapper context) {
        sessions.remove(String.valueOf(tag));
    }

    public static synchronized void recordException(Exception e, ContextWrapper context) {
        records.put(String.valueOf(e));
    }

    public static synchronized void recordWithValue(String name, String value, ContextWrapper context) {
        records.put(name + "=" + value);
    }

    public static synchronized JSONObject collect(String tag, ContextWrapper context) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("session", sessions.optJSONObject(String.valueOf(tag)));
        result.put("records", new JSONArray(records.toString()));
        return result;
    }
}
