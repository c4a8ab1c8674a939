/*
 * Generates an eight-character one-time token from an encrypted key and an encrypted string of
 * three-character codes, picking the code by a zero-based index. The public methods generate and
 * generatePair each wrap a private builder that pads the secret, decrypts both inputs through
 * decrypt, checks the index against the code string's length, slices the code for index + 1,
 * hashes it with the key, secret, context and a timestamp from OtpHelper, and writes the counter's
 * two digits into the eight extracted digits. The builders differ only in how the hash input is
 * assembled and in the flag passed to OtpHelper.applyModeToCode. Every call writes the shared
 * static maxIndex.
 */
package otp.generator;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.crypto.Cipher;

import app.crypto.BlockCipher;
import app.crypto.CodecFacade;
import app.crypto.Pbkdf2Keys;
import encoding.Encoder;
import otp.result.ExtendedTokenResult;
import otp.result.OtpErrorCode;
import otp.result.OtpResult;

/**
 * All members are static, so instances carry no state and serializing one stores nothing.
 */
public class TokenGenerator implements Serializable {

    // Updated on every generation from the length of the code list.
    private static int maxIndex;
    // Placeholder: the 16-byte initialization vector of the deployed cipher goes here.
    private static final byte[] IV = new byte[16];

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    // Returns the index-th three-character chunk (1-based) of the code list.
    private static String sliceCode(String codes, int index) {
        // The index is 1-based, so index 2 over "123456" gives start 3 and end 6, which yields
        // "456".
        int end = index * 3;
        int start = end - 3;
        try {
            return codes.substring(start, end);
        } catch (Exception ex) {
            throw new IllegalArgumentException("Exception during the generation process.");
        }
    }

    private static String leftPad(String text, int width, char padChar) {
        // Null or empty input is returned unchanged. Longer input is also returned as is, never
        // truncated.
        if (isEmpty(text)) {
            return text;
        }
        if (text.length() >= width) {
            return text;
        }
        StringBuilder sb = new StringBuilder(width);
        // Appends one pad character per missing position, so "7" with width 2 and '0' becomes
        // "07".
        for (int position = text.length(); position < width; position++) {
            sb.append(padChar);
        }
        sb.append(text);
        return sb.toString();
    }

    private static String hashConcat(String key, String code, String secret, String context, String extra, String time) {
        // Hash input order is key, code, secret, context, extra, time, and an empty context is
        // replaced by a fixed marker. A null context throws NullPointerException from equals.
        return OtpHelper.encryptPayload(key + code + secret + (context.equals("") ? "*??**??*" : context) + extra + time);
    }

    private static String hashWithSeparator(String key, String code, String secret, String context, String suffix, boolean appendSuffix) {
        // This order differs from hashConcat: key, separator, secret, code, with the suffix added
        // only when appendSuffix is true. Empty context gets a shorter marker than in hashConcat.
        String separator = context.equals("") ? "*??*" : context;
        if (appendSuffix) {
            return OtpHelper.encryptPayload(key + separator + secret + code + suffix);
        }
        return OtpHelper.encryptPayload(key + separator + secret + code);
    }

    /**
     * Tries a key derived from the secret and salt first, then the raw secret bytes. Input that is
     * not upper case, fails to decrypt, or decrypts to any byte of 0x80 or above moves on to the
     * second attempt.
     */
    private static String decrypt(String cipherHex, String secret, String salt, boolean isLegacy) throws Exception {
        String decryptedTextLegacy = null;
        try {

            // Only upper-case hex input is decrypted with a derived key
            if(!cipherHex.equals(cipherHex.toUpperCase())){
                throw new Exception();
            }

            // In non-legacy mode the secret is first transformed with the salt. In legacy mode it
            // goes to key derivation as is.
            String aesKey = !isLegacy ? CodecFacade.encodeText(salt, secret) : secret;
            byte[] key = Pbkdf2Keys.deriveKey(aesKey, salt);
            BlockCipher cipher = new BlockCipher();
            byte[] decrypted = cipher.crypt(hexToBytes(cipherHex), key, Cipher.DECRYPT_MODE, IV);
            // The default platform charset is used, but checkUnsigned has already limited every
            // byte to 0..127.
            decryptedTextLegacy = new String(checkUnsigned(decrypted));
        } catch (Exception ex) {
            // Otherwise the secret plus a fixed suffix is used directly as the key
            try {
                // Failures here are swallowed, which leaves the result null.
                String aesKey = secret + "192805";
                BlockCipher cipher = new BlockCipher();
                byte[] utf8 = aesKey.getBytes(StandardCharsets.UTF_8);
                byte[] key =  utf8;
                byte[] decrypted = cipher.crypt(hexToBytes(cipherHex), key, Cipher.DECRYPT_MODE, IV);
                decryptedTextLegacy = new String(decrypted);
            } catch (Exception ignored) {
            }

        }
        // Reached with null or empty text only when both attempts produced nothing usable. The
        // caller catches DECRYPT_ERROR.
        if (decryptedTextLegacy == null || decryptedTextLegacy.equals("")) {
            throw new Exception("DECRYPT_ERROR");
        }
        return decryptedTextLegacy;
    }

    /**
     * With a 120-character code string, lastIndex is (120 - 3) / 3 = 39, so indices 0..38 are
     * accepted, giving counters 1..39. warningIndex is 120 / 4 = 30, so indices 30..38 succeed
     * with WARN0001.
     */
    private static OtpResult buildResult(String encryptedKey, String secret, String encryptedCodes, String unused, int i,
                                         String context, Integer mode, Date date, String salt, boolean isDecryptable,
                                         boolean isLegacy) {
        String key;
        String codes;
        // Stays true unless both decrypt calls succeed. If the key decrypts but the codes fail,
        // the key is replaced by the built-in value as well.
        boolean legacyFlag = true;

        OtpResult currentOperationStatus;
        try {
            // The padded secret is used both for decryption and in the hash input.
            secret = OtpHelper.padToTenChars(secret);
            // Built-in values are used when either part cannot be decrypted
            try {
                key = decrypt(encryptedKey, secret, salt, isLegacy);
                codes = decrypt(encryptedCodes, secret, salt, isLegacy);
                legacyFlag = false;
            } catch (Exception ex) {
                key = "f2012094bbf1d3c9524340c";
                codes = "794736443741539611733687260170557468156317505814110111144047672985856036875912183125543164250743271115122447826802160737";
            }
            int length = codes.length();
            int warningIndex = length / 4;
            int lastIndex = (length - 3) / 3;
            // Written before the bounds check, so a rejected index still updates it.
            maxIndex = lastIndex;
            if (i >= lastIndex) {
                OtpResult currentOperationStatus2 = new OtpResult();
                currentOperationStatus2.setToken(null);
                currentOperationStatus2.setStatus(OtpErrorCode.ERRO0001.name());
                return currentOperationStatus2;
            }
            String warning = i >= warningIndex ? OtpErrorCode.WARN0001.name() : "";
            int counter = i + 1;
            try {
                String codeChunk = sliceCode(codes, counter);
                String[] otpTimes = OtpHelper.buildTimestamps(date);
                String otpTime = otpTimes[0];
                // The timestamp suffix enters the hash only when isDecryptable is true.
                // extractEightDigits must return at least eight characters, or the substring calls
                // below throw and the inner catch reports ERRO9999.
                String extractedToken = OtpHelper.extractEightDigits(hashWithSeparator(key, codeChunk, secret, context, otpTimes[1], isDecryptable));
                String counterText = Integer.toString(counter);
                // Counter 7 becomes "07". A three-digit counter such as 123 contributes only its
                // first two digits, 1 and 2.
                if (counterText.length() < 2) {
                    counterText = leftPad(counterText, 2, '0');
                }
                int parseInt = Integer.parseInt("" + counterText.charAt(0));
                // With extracted "12345678" and counter 7, the token before applyModeToCode is
                // "123" + 0 + "56" + 7 + "8" = "12305678".
                int parseInt2 = Integer.parseInt("" + counterText.charAt(1));

                // The two counter digits replace the characters at positions 3 and 6
                String protectedExtractedToken = OtpHelper.applyModeToCode(mode,
                        extractedToken.substring(0, 3) + parseInt
                                + extractedToken.substring(4, 6) + parseInt2 + extractedToken.charAt(7), true);

                // On success the result also carries the encoded key, the display time and whether
                // built-in values were used.
                ExtendedTokenResult currentOperationStatus3 = new ExtendedTokenResult();
                currentOperationStatus3.setToken(protectedExtractedToken);
                currentOperationStatus3.setStatus(warning);
                currentOperationStatus3.setEncodedKey(Encoder.encode(key));
                currentOperationStatus3.setOtpTime(otpTime);
                currentOperationStatus3.setLegacyFlag(legacyFlag);

                return currentOperationStatus3;
            } catch (Exception ex) {
                OtpResult currentOperationStatus4 = new OtpResult();
                // Failures after the bounds check give an empty token, while an out-of-range index
                // gives a null token.
                currentOperationStatus4.setToken("");
                currentOperationStatus4.setStatus(OtpErrorCode.ERRO9999.name() + "(" + ex.getMessage() + ")");
                return currentOperationStatus4;
            }

        } catch (Exception ex) {
            currentOperationStatus = new OtpResult();
            currentOperationStatus.setToken("");
            currentOperationStatus.setStatus(OtpErrorCode.ERRO9999.name() + "(" + ex.getMessage() + ")");
        }
        return currentOperationStatus;
    }

    /**
     * A null index throws NullPointerException while unboxing for buildResult. It is caught here
     * and reported as ERRO9999 with a null token.
     */
    public static OtpResult generate(String encryptedKey, String secret, String encryptedCodes, String unused, Integer index,
                                     String context, Integer mode, Date date, String salt, boolean isDecryptable,
                                     boolean isLegacy) {
        try {
            return buildResult(encryptedKey, secret, encryptedCodes, unused, index, context, mode, date, salt, isDecryptable, isLegacy);
        } catch (Exception ex) {
            OtpResult currentOperationStatus = new OtpResult();
            currentOperationStatus.setToken(null);
            currentOperationStatus.setStatus(OtpErrorCode.ERRO9999.name() + "(" + ex.getMessage() + ")");
            return currentOperationStatus;
        }
    }

    /**
     * Follows buildResult step for step, except that it hashes with hashConcat, where extra and
     * the timestamp are always included. It also passes false to applyModeToCode and uses
     * isSupported in place of the legacy flag.
     */
    private static OtpResult buildAlternate(String extra, String secret, String unused, String encryptedKey, String encryptedCodes, int i,
                                            String context, Date date, Integer length, String salt, boolean isSupported) {
        String key;
        String codes;
        OtpResult currentOperationStatus;
        boolean legacyFlag = true;
        try {
            secret = OtpHelper.padToTenChars(secret);
            // Built-in values are used when either part cannot be decrypted
            try {
                key = decrypt(encryptedKey, secret, salt, isSupported);
                codes = decrypt(encryptedCodes, secret, salt, isSupported);
                legacyFlag = false;
            } catch (Exception ex) {
                // Same built-in values as in buildResult, assigned in the opposite order.
                codes = "794736443741539611733687260170557468156317505814110111144047672985856036875912183125543164250743271115122447826802160737";
                key = "f2012094bbf1d3c9524340c";
            }

            int length2 = codes.length();
            int warningIndex = length2 / 4;
            int lastIndex = (length2 - 3) / 3;
            maxIndex = lastIndex;
            if (i >= lastIndex) {
                OtpResult currentOperationStatus2 = new OtpResult();
                currentOperationStatus2.setToken(null);
                currentOperationStatus2.setStatus(OtpErrorCode.ERRO0001.name());
                return currentOperationStatus2;
            }
            String warning = i >= warningIndex ? OtpErrorCode.WARN0001.name() : "";
            int counter = i + 1;
            try {
                String codeChunk = sliceCode(codes, counter);

                String[] otpTimes = OtpHelper.buildTimestamps(date);
                String otpTime = otpTimes[0];
                // The timestamp is always part of the hash input here.
                String extractedToken = OtpHelper.extractEightDigits(hashConcat(key, codeChunk, secret, context, extra, otpTimes[1]));
                String counterText = Integer.toString(counter);
                if (counterText.length() < 2) {
                    counterText = leftPad(counterText, 2, '0');
                }

                int parseInt = Integer.parseInt("" + counterText.charAt(0));
                int parseInt2 = Integer.parseInt("" + counterText.charAt(1));

                // The two counter digits replace the characters at positions 3 and 6
                String protectedExtractedToken = OtpHelper.applyModeToCode(length,
                        extractedToken.substring(0, 3) + parseInt
                                + extractedToken.substring(4, 6) + parseInt2 + extractedToken.charAt(7), false);

                ExtendedTokenResult currentOperationStatus3 = new ExtendedTokenResult();
                currentOperationStatus3.setToken(protectedExtractedToken);
                currentOperationStatus3.setStatus(warning);
                currentOperationStatus3.setEncodedKey(Encoder.encode(key));
                currentOperationStatus3.setOtpTime(otpTime);
                currentOperationStatus3.setLegacyFlag(legacyFlag);
                return currentOperationStatus3;
            } catch (Exception ex) {
                OtpResult currentOperationStatus4 = new OtpResult();
                currentOperationStatus4.setToken("");
                currentOperationStatus4.setStatus(OtpErrorCode.ERRO9999.name() + "(" + ex.getMessage() + ")");
                return currentOperationStatus4;
            }

        } catch (Exception ex) {
            currentOperationStatus = new OtpResult();
            currentOperationStatus.setToken("");
            currentOperationStatus.setStatus(OtpErrorCode.ERRO9999.name() + "(" + ex.getMessage() + ")");
        }
        return currentOperationStatus;
    }

    /**
     * The parameter order differs from generate: extra comes first, and the encrypted key and
     * codes follow unused.
     */
    public static OtpResult generatePair(String extra, String secret, String unused, String encryptedKey, String encryptedCodes, Integer index,
                                         String context, Date date, Integer length, String salt, boolean isSupported) {
        try {
            return buildAlternate(extra, secret, unused, encryptedKey, encryptedCodes, index, context, date, length, salt, isSupported);
        } catch (Exception ex) {
            OtpResult currentOperationStatus = new OtpResult();
            currentOperationStatus.setToken(null);
            currentOperationStatus.setStatus(OtpErrorCode.ERRO9999.name() + "(" + ex.getMessage() + ")");
            return currentOperationStatus;
        }
    }

    private static byte[] hexToBytes(String hex) {
        // An odd trailing character is ignored, so "0A1" yields one byte, 10.
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int offset = i * 2;
            // Values above 7F wrap to negative bytes through the cast, so "FF" gives -1. A non-hex
            // pair throws NumberFormatException, which in decrypt leads to the second attempt or
            // to a null result.
            bytes[i] = (byte) (Integer.parseInt(hex.substring(offset, offset + 2), 16));
        }
        return bytes;
    }

    /**
     * Rejects any byte of 0x80 or above and puts its signed value in the message. In decrypt this
     * sends the first attempt to the fallback.
     */
    private static byte[] checkUnsigned(byte[] bytes) throws Exception {
        for (byte b : bytes) {
            if (b < 0) {
                throw new Exception(((int) b) + " < 0");
            }
        }
        return bytes;
    }


}
