/*
 * Wraps CryptoPrimitives in a facade with no state of its own. Each method builds a new
 * CryptoPrimitives and forwards to it, so calls need no particular order. Several methods first
 * get key or IV bytes from the EmulatorDetector singleton, derived from a string argument.
 * buildSignedParams converts a string map to JSON, encodes it with JsonCodec and encrypts it with
 * AES/GCM. Some failures are logged and returned as null or "", and others are rethrown as
 * SignatureException or CryptoException.
 */
package crypto;

import common.Base64Encoder;
import common.Logger2;

import app.crypto.CryptoException;

import eu.talvarix.seg.core.asn1.StringDecoder;

import payload.JsonBody;

import codec.JsonCodec;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SignatureException;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CryptoClient {
    /**
     * Returns null after logging when JsonCodec.encode throws IOException, and buildSignedParams
     * passes that null on to encryptGcm unchanged.
     */
    private byte[] encodeParams(Map<String, String> map) {
        try {
            return JsonCodec.encode(buildJsonParams(map));
        } catch (IOException e) {
            Logger2.error(StringDecoder.decode("400934152851514815224729414A1144074B276D062F2132202D70475C4058011C17") + e.getMessage());
            return null;
        }
    }

    private JsonBody buildJsonParams(Map<String, String> map) throws UnsupportedEncodingException {
        JSONObject jSONObject = new JSONObject(map);
        // Each entry is put again under its own key, so a JSONException on one entry is logged and
        // skipped while the remaining entries are still written.
        for (Map.Entry next : map.entrySet()) {
            try {
                jSONObject.put((String) next.getKey(), next.getValue());
            } catch (JSONException e) {
                Logger2.error(e.getMessage());
            }
        }
        return new JsonBody(jSONObject.toString(), StringDecoder.decode("653C0B41"));
    }

    public String encryptAndEncode(String str) {
        // The IV bytes derived from str are encrypted by encodeResult, which uses RSA with the
        // embedded public key or a fallback, and Base64-encodes the result with no line wraps; the
        // result is null on failure.
        return new CryptoPrimitives().encodeResult(EmulatorDetector.getInstance().getIvBytes(str));
    }

    public boolean isValid(String str) {
        return isValidFormat(str);
    }

    public boolean isValidFormat(String str) {
        // String.matches anchors the pattern at both ends, so the whole input must match; a null
        // str throws NullPointerException.
        return str.matches(StringDecoder.decode("6E332C542171182E60610A1D4E07744D4A"));
    }

    public String encryptString(String str) {
        // Works like encryptAndEncode but encrypts the key bytes derived from str instead of the
        // IV bytes.
        return new CryptoPrimitives().encodeResult(EmulatorDetector.getInstance().getKeyBytes(str));
    }

    public String decryptString(String str) {
        return new CryptoPrimitives().encodeHexString(str);
    }

    public byte[] decryptBytes(byte[] bArr) throws CryptoException {
        // Goes through the keystore cipher, so the returned array is a 12-byte IV followed by the
        // ciphertext, the layout that decryptGcm expects.
        return new CryptoPrimitives().encryptGcmBytes(bArr);
    }

    public byte[] decryptWithKeys(byte[] bArr, byte[] bArr2) throws CryptoException {
        // bArr2 is turned into key text using BiometricSupport.CHARSET_NAME before
        // AesUtil.cryptBytes runs.
        return new CryptoPrimitives().decryptRsaBytes(bArr, bArr2);
    }

    public byte[] encryptWithKeys(byte[] bArr, byte[] bArr2, byte[] bArr3) {
        // Any failure reaches the caller as an unchecked IllegalStateException, not as a
        // CryptoException.
        return new CryptoPrimitives().decryptBlock(bArr, bArr2, bArr3);
    }

    public String encryptWithPadding(String str, String str2, int i) {
        if (str == null) {
            str = "";
        }
        // The mode string depends only on whether i exceeds 30: i = 31 decodes "01", while i = 30
        // or less decodes "00".
        String mode = StringDecoder.decode(i > 30 ? "01" : "00");
        try {
            if (false) {
                throw (CryptoException) null;
            }
            return new CryptoPrimitives().encryptWithKeyString(str, str2, mode);
        } catch (CryptoException e) {
            // On a CryptoException the caller gets an empty string, so an empty result cannot be
            // told apart from an empty encryption output here.
            Logger2.error(StringDecoder.decode("751A3F16351042003920566052562A551C46202A1C27433F3C2D11544D5501424E53570B69") + e.getMessage());
            return "";
        }
    }

    public String signRequest(String str, String str2, String str3) throws SignatureException {
        // The key and the IV are both derived from str3. str and str2 go unchanged to
        // decryptWithParams, where str2 is not passed on.
        byte[] keyBytes = EmulatorDetector.getInstance().getKeyBytes(str3);
        byte[] ivBytes = EmulatorDetector.getInstance().getIvBytes(str3);
        Logger2.debug(StringDecoder.decode("630D2E0C355941117001522E545421424207332606040628263141414B456C44524453562C020E03180E33144B1005261C3E0A15"));
        try {
            return new CryptoPrimitives().decryptWithParams(str, str2, keyBytes, ivBytes);
        } catch (Exception unused) {
            // Every exception becomes a SignatureException carrying a fixed message and no cause,
            // so the original stack trace is lost past this point.
            throw new SignatureException(StringDecoder.decode("751A3F163510460137225234404121"));
        }
    }

    public String signParams(Map<String, String> map, String str) {
        return buildSignedParams(map, str);
    }

    public String buildSignedParams(Map<String, String> map, String str) {
        byte[] keyBytes = EmulatorDetector.getInstance().getKeyBytes(str);
        byte[] ivBytes = EmulatorDetector.getInstance().getIvBytes(str);
        Logger2.debug(StringDecoder.decode("630D2E0C355941117001522E545421424207332606050D28263141414B457140585B5D502D684F171F042B4A51"));
        // params is null if JSON encoding failed, and it is encrypted with the key and IV derived
        // from str.
        byte[] params = encodeParams(map);
        return new CryptoPrimitives().encryptGcm(params, keyBytes, ivBytes);
    }

    protected byte[] generateNonce() {
        // Joins a random UUID with the current time in milliseconds, hashes the text, and keeps
        // the first 16 bytes of the digest as the nonce.
        String uuid = UUID.randomUUID().toString();
        String valueOf = String.valueOf(System.currentTimeMillis());
        return new CryptoPrimitives().digestTo16BytesOf(uuid + valueOf);
    }

    public byte[] encodeBase64Text(String str) {
        return new CryptoPrimitives().textToBytes(str);
    }

    public byte[] decryptGcm(byte[] bArr) throws CryptoException {
        // Expects the layout produced by decryptBytes: a 12-byte IV, then the ciphertext.
        return new CryptoPrimitives().decryptGcmBytes(bArr);
    }

    public byte[] encryptRsa(byte[] bArr, byte[] bArr2) throws CryptoException {
        return new CryptoPrimitives().decryptToBytes(bArr, bArr2);
    }

    public byte[] decryptRsa(byte[] bArr, byte[] bArr2, byte[] bArr3) throws CryptoException {
        return new CryptoPrimitives().encryptBlock(bArr, bArr2, bArr3);
    }
}
