package app.secret;

import android.util.Base64;

/**
 * The client secret (SK) the page sends, in the form it is stored under StorageKey.SK and read
 * back by CryptoUtil.decodeKey: the key bytes in standard Base64. The page may send it
 * URL-safe or wrapped; an invalid secret throws IllegalArgumentException.
 */
public class ClientSecretUtil {

    public static String normalize(String secret) {
        String text = secret.trim().replace('-', '+').replace('_', '/');
        byte[] key = Base64.decode(text, Base64.DEFAULT);
        if (key.length == 0) {
            throw new IllegalArgumentException("empty client secret");
        }
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    public static String derive(String secret) {
        return normalize(secret);
    }

    public static String deriveSecret(String secret) {
        return normalize(secret);
    }
}
