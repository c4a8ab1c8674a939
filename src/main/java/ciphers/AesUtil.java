package ciphers;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM with a 12-byte IV written in front of the ciphertext. The provider-named methods use that
 * provider; cryptToString/cryptBytes use the default one and a key made from text.
 */
public class AesUtil {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;

    private static Cipher cipher(String provider) throws Exception {
        return provider == null ? Cipher.getInstance(TRANSFORMATION) : Cipher.getInstance(TRANSFORMATION, provider);
    }

    /** A null iv draws a fresh random one. */
    public static byte[] encrypt(byte[] data, SecretKeySpec key, byte[] iv, String provider) throws CipherException {
        try {
            byte[] nonce = iv != null ? iv : new byte[IV_LENGTH];
            if (iv == null) {
                new SecureRandom().nextBytes(nonce);
            }
            Cipher cipher = cipher(provider);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
            byte[] sealed = cipher.doFinal(data);
            byte[] out = Arrays.copyOf(nonce, nonce.length + sealed.length);
            System.arraycopy(sealed, 0, out, nonce.length, sealed.length);
            return out;
        } catch (Exception e) {
            throw new CipherException(e);
        }
    }

    public static byte[] decrypt(byte[] data, SecretKeySpec key, String provider) throws CipherException {
        try {
            Cipher cipher = cipher(provider);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            throw new CipherException(e);
        }
    }

    public static String decryptToString(byte[] data, SecretKeySpec key, String provider) throws CipherException {
        return new String(decrypt(data, key, provider), StandardCharsets.UTF_8);
    }

    /** Encrypts data with a key made from keyText and gives the result as Base64 text. */
    public static String cryptToString(byte[] data, String keyText) throws CipherException {
        return Base64.encodeToString(encrypt(data, new SecretKeySpec(Encoder.keyFromText(keyText), "AES"), null, null), Base64.NO_WRAP);
    }

    /** Reverses cryptToString, taking its Base64 text as bytes. */
    public static byte[] cryptBytes(byte[] base64Text, String keyText) throws CipherException {
        byte[] sealed;
        try {
            sealed = Base64.decode(base64Text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new CipherException(e);
        }
        return decrypt(sealed, new SecretKeySpec(Encoder.keyFromText(keyText), "AES"), null);
    }
}
