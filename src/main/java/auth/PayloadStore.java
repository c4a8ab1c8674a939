package auth;

import java.util.Map;

import org.json.JSONObject;

/**
 * Writes are keyed by AuthField only. toMap flattens the values to strings.
 */
public interface PayloadStore {
    void put(AuthField key, Object value);
    Map<String, String> toMap();
    JSONObject getPayload();
    void setPayload(JSONObject payload);

    /** The values as toMap gives them (the name the request signing reads them under). */
    default Map<String, String> getValues() {
        return toMap();
    }
}
