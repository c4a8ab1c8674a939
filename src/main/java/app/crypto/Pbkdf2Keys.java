package app.crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 128-bit AES keys from a password and a salt with PBKDF2 (HMAC-SHA1, 1000 iterations).
 */
public class Pbkdf2Keys {

    private static final int ITERATIONS = 1000;
    private static final int KEY_BITS = 128;

    public static byte[] deriveKey(String password, String salt) throws CryptoException {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), ITERATIONS, KEY_BITS);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }
}
