package crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Key material of the request and response crypto. Both the AES key and the IV are derived from
 * the text they are asked for (a session key or a signature method), so the two sides of an
 * exchange that share that text derive the same bytes: the key is its SHA-256, the IV the first 16
 * bytes of the SHA-256 of the key.
 */
public class EmulatorDetector {

    private static final EmulatorDetector instance = new EmulatorDetector();

    public static EmulatorDetector getInstance() {
        return instance;
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] getKeyBytes(String text) {
        return sha256(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
    }

    public byte[] getIvBytes(String text) {
        return Arrays.copyOf(sha256(getKeyBytes(text)), 16);
    }
}
