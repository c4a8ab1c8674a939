package ciphers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns key text or key bytes into a 256-bit AES key (their SHA-256), so any text can key AES.
 */
public class Encoder {

    public static byte[] keyFromText(String text) throws CipherException {
        return keyFromBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] keyFromBytes(byte[] bytes) throws CipherException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new CipherException(e);
        }
    }
}
