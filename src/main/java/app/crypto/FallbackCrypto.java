package app.crypto;

import android.util.Base64;

import app.crypto2.CbcMode;
import app.crypto2.ChipWindow;
import app.crypto2.Hmac;
import app.crypto2.PaddedCbcCipher;

import ciphers.CipherException;
import ciphers.Encoder;
import ciphers.RsaUtil;

import crypto.CryptoPrimitives;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * The library's own crypto for devices whose provider lacks AES/GCM or RSA/OAEP: AES-CBC with
 * PKCS#7 padding from app.crypto2, and for messages an HMAC-SHA256 over IV and ciphertext appended
 * to the ciphertext, checked before anything is decrypted. The boolean of the text methods picks
 * URL-safe Base64.
 */
public class FallbackCrypto {

    private static final int MAC_LENGTH = 32;

    private static int flags(boolean urlSafe) {
        return urlSafe ? Base64.NO_WRAP | Base64.URL_SAFE : Base64.NO_WRAP;
    }

    /** AES-CBC with PKCS#7 padding, no MAC (the legacy storage format). */
    public static byte[] encryptBytes(byte[] data, byte[] key, byte[] iv) {
        byte[] out = PaddedCbcCipher.encrypt(data, key, iv);
        if (out == null || PaddedCbcCipher.status != 0) {
            throw new IllegalArgumentException("AES-CBC encryption failed");
        }
        return out;
    }

    public static byte[] decryptBytes(byte[] data, byte[] key, byte[] iv) {
        if (data.length == 0 || data.length % 16 != 0) {
            throw new IllegalArgumentException("Ciphertext is not whole blocks");
        }
        ChipWindow engine = new ChipWindow();
        engine.init(false, key);
        CbcMode cbc = new CbcMode(engine, iv, false);
        byte[] plain = new byte[data.length];
        for (int i = 0; i < data.length; i += 16) {
            cbc.processBlock(data, i, plain, i);
        }
        int pad = plain[plain.length - 1] & 0xff;
        if (pad < 1 || pad > 16) {
            throw new IllegalArgumentException("Bad padding");
        }
        for (int i = plain.length - pad; i < plain.length; i++) {
            if ((plain[i] & 0xff) != pad) {
                throw new IllegalArgumentException("Bad padding");
            }
        }
        return Arrays.copyOf(plain, plain.length - pad);
    }

    private static byte[] seal(byte[] data, byte[] key, byte[] iv) {
        byte[] body = encryptBytes(data, key, iv);
        Hmac hmac = new Hmac(key);
        hmac.update(iv);
        byte[] mac = hmac.computeMac(body);
        byte[] out = Arrays.copyOf(body, body.length + MAC_LENGTH);
        System.arraycopy(mac, 0, out, body.length, MAC_LENGTH);
        return out;
    }

    private static byte[] open(byte[] sealed, byte[] key, byte[] iv) {
        if (sealed.length < MAC_LENGTH + 16) {
            throw new IllegalArgumentException("Message too short");
        }
        byte[] body = Arrays.copyOf(sealed, sealed.length - MAC_LENGTH);
        Hmac hmac = new Hmac(key);
        hmac.update(iv);
        if (!MessageDigest.isEqual(hmac.computeMac(body), Arrays.copyOfRange(sealed, body.length, sealed.length))) {
            throw new SecurityException("Message authentication failed");
        }
        return decryptBytes(body, key, iv);
    }

    public static String encryptToString(byte[] data, byte[] key, byte[] iv, boolean urlSafe) {
        return Base64.encodeToString(seal(data, key, iv), flags(urlSafe));
    }

    public static String decryptWithKeys(String text, byte[] key, byte[] iv, boolean urlSafe) {
        return new String(open(Base64.decode(text, flags(urlSafe)), key, iv), StandardCharsets.UTF_8);
    }

    /** Key text is keyPrefix followed by keyText, as on the provider path; a random IV leads the output. */
    public static String encryptText(String text, String keyText, String keyPrefix) throws CryptoException {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = seal(text.getBytes(StandardCharsets.UTF_8), Encoder.keyFromText(keyPrefix + keyText), iv);
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (CipherException | RuntimeException e) {
            throw new CryptoException(e);
        }
    }

    public static String decryptText(String text, String keyText, Boolean urlSafe) throws CryptoException {
        try {
            byte[] data = Base64.decode(text, flags(Boolean.TRUE.equals(urlSafe)));
            byte[] iv = Arrays.copyOf(data, 16);
            byte[] plain = open(Arrays.copyOfRange(data, 16, data.length), Encoder.keyFromText(keyText), iv);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (CipherException | RuntimeException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * The mode and the text are encrypted together under a key made from keyText with a zero IV,
     * so equal inputs give equal output.
     */
    public static String encodeWithMode(String text, String keyText, String mode) {
        try {
            byte[] plain = (mode + text).getBytes(StandardCharsets.UTF_8);
            return Base64.encodeToString(encryptBytes(plain, Encoder.keyFromText(keyText), new byte[16]), Base64.NO_WRAP);
        } catch (CipherException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** RSA with the bank's public key and PKCS#1 padding, for providers without OAEP. */
    public static byte[] encryptWithPublicKey(byte[] data) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, RsaUtil.parsePublicKey(CryptoPrimitives.PUBLIC_KEY));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }
}
