/*
 * Derives numeric OTP codes from a 40-character secret. Ten seed characters and a three-character
 * window chosen by a status value are hashed with a base or transaction code and, in some cases, a
 * four-digit time. Eight decimal digits are read from the digest, the status is stamped into a
 * fixed position, and a mode tweak is applied. Two public entry points lead to two private
 * builders that differ in hash input and digit layout, and failures become results with a null
 * code and an ERRO9999 error.
 */
package otp.generator;

import java.util.Date;

import otp.result.ExtendedTokenResult;
import otp.result.OtpErrorCode;
import otp.result.OtpResult;

public class OtpEngine {

    // ───────────────────────────────────────────────────────────────────────────
    // Method: buildOtpCode
    // ───────────────────────────────────────────────────────────────────────────
    private static OtpResult buildOtpCode(String sec, int intStatus, String baseCode, Date qTime, boolean longId, Integer otpAlgorithm) {
        try {
            // A secret that is null or not exactly 40 characters gives ERRO9999(otp) with a null
            // code.
            if (sec == null || sec.length() != 40) {
                OtpResult errorResult = new OtpResult();
                errorResult.setCode(null);
                errorResult.setError(OtpErrorCode.ERRO9999.name() + "(otp)");
                return errorResult;
            } else {
                // greenOtp is set only when the secret equals one of two fixed values, ignoring
                // case.
                boolean greenOtp = sec.equalsIgnoreCase("AE6A789FE5AE3FFA9DC1DAF23AB4FDD84EAF9A94")
                        || sec.equalsIgnoreCase("365FC416312D34F33728B1DCAE625D4186FD3034");
                String uId = extractSeedChars(sec);
                // The window starts at 26 + intStatus, so for an ASCII secret intStatus must lie
                // between -26 and 11; outside that range the String constructor throws and the
                // catch returns ERRO9999.
                String physicalRemoveSlot = extractCheckDigits(sec, intStatus);
                String[] qTimeHelper = OtpHelper.buildTimestamps(qTime);
                String qtime = qTimeHelper[0];
                String hhMmss = qTimeHelper[1];
                String hashPayload = buildHashPayload(uId, physicalRemoveSlot, baseCode, hhMmss, longId);
                String generatedCode = OtpHelper.extractEightDigits(hashPayload);
                // Keeps digits 0-2, 4-5 and 7, forces a 9 at position 3 and puts intStatus at
                // position 6: digits 12345678 with intStatus 3 give 12395638, while a two-digit
                // intStatus such as 10 lengthens the code to nine characters (123956108).
                String bankGenCode = generatedCode.substring(0, 3) + "9" + generatedCode.substring(4, 6) + intStatus + generatedCode.charAt(7);
                // A non-null algorithm always counts as extended here, so digit 1 is reduced mod 4
                // before the mode applies: 12395638 with mode 1 becomes 16395638 (2 % 4 = 2, then
                // 2 + 4 = 6).
                String otp = OtpHelper.applyModeToDigit(otpAlgorithm, bankGenCode, otpAlgorithm != null, 1);
                ExtendedTokenResult result = new ExtendedTokenResult();
                result.setCode(otp);
                result.setError("");
                result.setDescription("");
                result.setTimestamp(qtime);
                result.setGreenOtp(greenOtp);
                return result;
            }
        } catch (Exception e) {
            OtpResult errorResult = new OtpResult();
            errorResult.setCode(null);
            errorResult.setError(OtpErrorCode.ERRO9999.name() + "(" + e.getMessage() + ")");
            return errorResult;
        }
    }

    public static OtpResult generateOtpOrError(String sec, String extraData, Integer intStatus, String data, Integer otpAlgorithm, Date qTime, boolean extendedOtp) {
        try {
            return buildOtpFromIntegers(sec, extraData, intStatus, data, otpAlgorithm, qTime, extendedOtp);
        } catch (Exception e) {
            OtpResult errorResult = new OtpResult();
            errorResult.setCode(null);
            errorResult.setError(OtpErrorCode.ERRO9999.name() + "(" + e.getMessage() + ")");
            return errorResult;
        }
    }

    // ───────────────────────────────────────────────────────────────────────────
    // Method: extractSeedChars
    // ───────────────────────────────────────────────────────────────────────────
    private static String extractSeedChars(String sec) {
        // Collects the characters at positions 1, 4, 8, 12, 16, 20, 25, 30, 33 and 37, giving ten
        // characters for a 40-character secret.
        StringBuilder seed = new StringBuilder(10);
        for (int index = 0; index < sec.length(); index++) {
            if (index == 1
                    || index == 4
                    || index == 8
                    || index == 12
                    || index == 16
                    || index == 20
                    || index == 25
                    || index == 30
                    || index == 33
                    || index == 37) {
                seed.append(sec.charAt(index));
            }
        }
        return seed.toString();
    }

    // ───────────────────────────────────────────────────────────────────────────
    // Method: extractCheckDigits
    // ───────────────────────────────────────────────────────────────────────────
    private static String extractCheckDigits(String sec, int intStatus) {
        // Reads the bytes in the platform default charset, so the window matches character
        // positions only when the secret is single-byte in that charset.
        return new String(sec.getBytes(), 26 + intStatus, 3);
    }

    // ───────────────────────────────────────────────────────────────────────────
    // Method: buildHashInput
    // ───────────────────────────────────────────────────────────────────────────
    private static String buildHashInput(String seed, String keyExt, String data, String extraData, String qTime) {
        // An empty data string is replaced by a fixed placeholder; a null data throws
        // NullPointerException, and a null extraData is concatenated as the text null.
        if (data.equals("")) {
            data = "*??**??*";
        }
        String hashInput = seed + keyExt + data + extraData + qTime;
        return OtpHelper.encryptPayload(hashInput);
    }

    // ───────────────────────────────────────────────────────────────────────────
    // Method: buildHashPayload
    // ───────────────────────────────────────────────────────────────────────────
    private static String buildHashPayload(String seed, String physicalRemoveSlot, String baseCode, String qtime, boolean longId) {
        // An empty baseCode is likewise replaced by a placeholder; without longId the time is left
        // out, so the same secret, status and baseCode yield the same code at any time.
        if (baseCode.equals("")) {
            baseCode = "*??*";
        }
        String hashInput = longId ? physicalRemoveSlot + seed + baseCode + qtime : physicalRemoveSlot + seed + baseCode;
        return OtpHelper.encryptPayload(hashInput);
    }

    /**
     * Public wrapper around buildOtpCode that turns any Exception into an ERRO9999 result carrying
     * its message.
     */
    public static OtpResult generateOtpSafe(String sec, int intStatus, String baseCode, Date qTime, boolean longId, Integer otpAlgorithm) {
        try {
            return buildOtpCode(sec, intStatus, baseCode, qTime, longId, otpAlgorithm);
        } catch (Exception e) {
            OtpResult errorResult = new OtpResult();
            errorResult.setCode(null);
            errorResult.setError(OtpErrorCode.ERRO9999.name() + "(" + e.getMessage() + ")");
            return errorResult;
        }
    }

    // ───────────────────────────────────────────────────────────────────────────
    // Method: buildOtpFromIntegers
    // ───────────────────────────────────────────────────────────────────────────
    private static OtpResult buildOtpFromIntegers(String sec, String extraData, Integer intStatus, String data, Integer otpAlgorithm, Date qTime, boolean extendedOtp) {
        // Uses the same validation as buildOtpCode, but the hash covers seed, window, data,
        // extraData and always the HHmm time; a null intStatus fails on unboxing and ends in the
        // catch.
        try {
            if (sec == null || sec.length() != 40) {
                OtpResult errorResult = new OtpResult();
                errorResult.setCode(null);
                errorResult.setError(OtpErrorCode.ERRO9999.name() + "(otp)");
                return errorResult;
            } else {
                boolean greenOtp = sec.equalsIgnoreCase("AE6A789FE5AE3FFA9DC1DAF23AB4FDD84EAF9A94")
                        || sec.equalsIgnoreCase("365FC416312D34F33728B1DCAE625D4186FD3034");
                String uId = extractSeedChars(sec);
                String physicalRemoveSlot = extractCheckDigits(sec, intStatus);
                String[] qTimeHelper = OtpHelper.buildTimestamps(qTime);
                String qtime = qTimeHelper[0];
                String hhMmss = qTimeHelper[1];
                String hashInput = buildHashInput(uId, physicalRemoveSlot, data, extraData, hhMmss);
                String generatedCode = OtpHelper.extractEightDigits(hashInput);
                // Keeps digits 0-5 and 7 and writes intStatus at position 6 via
                // Character.forDigit: 12345678 with intStatus 3 gives 12345638, while values 10 or
                // 11 pass the window check but forDigit yields the null character.
                String bankGenCode = generatedCode.substring(0, 6) + Character.forDigit(intStatus, 10) + generatedCode.charAt(7);
                // The mode acts on digit 3, and mode 0 changes nothing unless extendedOtp is set:
                // 12345638 with mode 1 gives 12385638 (4 + 4 = 8), while mode 0 with extendedOtp
                // gives 12305638 (4 % 4 = 0).
                String otp = OtpHelper.applyModeToCode(otpAlgorithm, bankGenCode, extendedOtp);
                ExtendedTokenResult result = new ExtendedTokenResult();
                result.setCode(otp);
                result.setError("");
                result.setDescription("");
                result.setTimestamp(qtime);
                result.setGreenOtp(greenOtp);
                return result;
            }
        } catch (Exception e) {
            OtpResult errorResult = new OtpResult();
            errorResult.setCode(null);
            errorResult.setError(OtpErrorCode.ERRO9999.name() + "(" + e.getMessage() + ")");
            return errorResult;
        }
    }

}
