package app.crypto3;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * The text of a push message, which arrives Base64-encoded. The codes PushTextHandler maps:
 * "-1" no message, "-2" not Base64, "-3" the decoded bytes are no UTF-8 text.
 */
public class MessageSanitizer {

    public static String sanitize(String message) {
        if (message == null || message.trim().isEmpty()) {
            return "-1";
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(message.trim(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return "-2";
        }
        try {
            return StandardCharsets.UTF_8.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return "-3";
        }
    }
}
