package config;

import org.json.JSONException;
import org.json.JSONObject;

import common.Logger2;

/**
 * An answer of an operation as the plugins read it: {"status":identifier,"statusCode":mode,
 * "message":payload}. Subclasses set the three fields.
 */
public class BaseConfig {

    protected String identifier;
    protected int mode;
    protected JSONObject payload;

    public String build() {
        JSONObject result = new JSONObject();
        try {
            result.put("status", identifier);
            result.put("statusCode", mode);
            result.put("message", payload == null ? new JSONObject() : payload);
        } catch (JSONException e) {
            Logger2.error("BaseConfig", e);
        }
        return result.toString();
    }
}
