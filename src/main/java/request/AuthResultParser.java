package request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RequestParams over the JSON object text of a request or of a server payload. A key holding JSON
 * null counts as missing.
 */
public class AuthResultParser implements RequestParams {

    private final JSONObject json;

    public AuthResultParser(String text) throws AuthResponseException {
        try {
            json = new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            throw new AuthResponseException("Not a JSON object", e);
        }
    }

    @Override
    public Object get(ParamKey key, boolean required) {
        if (!has(key)) {
            if (required) {
                throw new InputException(key.getKey() + " is required");
            }
            return null;
        }
        return json.opt(key.getKey());
    }

    @Override
    public boolean has(ParamKey key) {
        return !json.isNull(key.getKey());
    }

    @Override
    public void set(ParamKey key, Object value) {
        try {
            json.put(key.getKey(), value);
        } catch (JSONException e) {
            throw new InputException(key.getKey() + ": " + e.getMessage());
        }
    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
