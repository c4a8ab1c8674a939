package response;

import org.json.JSONException;
import org.json.JSONObject;

/** The server's decrypted response: a JSON object with the fields of ResponseField. */
public class ResponseMessage {

    private final JSONObject json;

    public ResponseMessage(String text) throws ResponseFormatException {
        try {
            json = new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            throw new ResponseFormatException("the server response is not JSON", e);
        }
    }

    public boolean hasField(ResponseField field) {
        return json.has(field.getKey());
    }

    /** A number or a boolean comes back as its text, the form the handlers compare. */
    public Object getField(ResponseField field) throws ResponseValueException {
        Object value = json.opt(field.getKey());
        if (value == null || value == JSONObject.NULL) {
            throw new ResponseValueException("the server response has no " + field.getKey());
        }
        return value instanceof Number || value instanceof Boolean ? value.toString() : value;
    }
}
