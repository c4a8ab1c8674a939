package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JWE (compact form, direct key agreement, AES-GCM) of the bearer token under the client secret,
 * and the key that client-side encryption uses for a country and an environment.
 */
public class CryptoUtil {

    private static final int COUNTRIES = 3;
    private static final int ENVIRONMENTS = 3;

    public static byte[] decodeKey(String value) {
        return Base64.decode(value.trim(), Base64.DEFAULT);
    }

    /**
     * Header {alg: dir, enc: A128GCM|A192GCM|A256GCM by key length, kid: country.environment};
     * the encoded header is the additional authenticated data.
     */
    public static String buildJwe(String bearerToken, byte[] key, int country, int environment) {
        try {
            JSONObject header = new JSONObject();
            header.put("alg", "dir");
            header.put("enc", "A" + key.length * 8 + "GCM");
            header.put("kid", country + "." + environment);
            String protectedHeader = base64Url(header.toString().getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            cipher.updateAAD(protectedHeader.getBytes(StandardCharsets.US_ASCII));
            byte[] sealed = cipher.doFinal(bearerToken.getBytes(StandardCharsets.UTF_8));
            byte[] text = Arrays.copyOf(sealed, sealed.length - 16);
            byte[] tag = Arrays.copyOfRange(sealed, sealed.length - 16, sealed.length);
            return protectedHeader + ".." + base64Url(iv) + "." + base64Url(text) + "." + base64Url(tag);
        } catch (GeneralSecurityException | JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The library holds one public key; every country and environment of the table uses it. */
    public static String selectKey(int country, int environment) {
        if (country < 0 || country >= COUNTRIES || environment < 0 || environment >= ENVIRONMENTS) {
            throw new IllegalArgumentException("no key for " + country + "/" + environment);
        }
        return CryptoPrimitives.PUBLIC_KEY;
    }

    private static String base64Url(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
