package payload;

import java.io.UnsupportedEncodingException;

/**
 * A JSON text as the bytes of the given charset.
 */
public class JsonBody {

    private final byte[] bytes;

    public JsonBody(String json, String charsetName) throws UnsupportedEncodingException {
        this.bytes = json.getBytes(charsetName);
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
