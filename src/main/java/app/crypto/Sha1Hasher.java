package app.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of bytes as its 40 upper-case hex digits (ASCII bytes), the form the OTP engines pick
 * their decimal digits from.
 */
public class Sha1Hasher {

    public static byte[] digest(byte[] data) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder(40);
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
