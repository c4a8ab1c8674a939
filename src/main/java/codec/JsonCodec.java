package codec;

import java.io.IOException;

import payload.JsonBody;

/**
 * Turns a JSON body into the bytes that are encrypted and sent.
 */
public class JsonCodec {

    public static byte[] encode(JsonBody body) throws IOException {
        if (body == null) {
            throw new IOException("No body");
        }
        return body.getBytes();
    }
}
