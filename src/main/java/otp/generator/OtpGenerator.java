/*
 * Static facade whose methods only forward to OtpEngine, TokenGenerator or LongIdOtpGenerator,
 * sometimes renaming, reordering or dropping arguments, with no logic of their own beyond boxing
 * and unboxing at the call.
 */
package otp.generator;

import java.util.Date;

import otp.longid.LongIdOtpGenerator;
import otp.result.OtpResult;

public class OtpGenerator {

    public static final OtpResult generateFromLongId(
            Long longId,
            String sec,
            Integer intBankCode
    ) {
        // Both long-id methods pass their arguments through unchanged.
        return LongIdOtpGenerator.generateFromLongId(longId, sec, intBankCode);
    }

    public static final OtpResult generateFromLongIdVariant(
            Long longId,
            String sec,
            Integer intBankCode
    ) {
        return LongIdOtpGenerator.generateFromLongIdVariant(longId, sec, intBankCode);
    }

    public static final OtpResult generateOtp(
            String sec,
            int intStatus,
            String baseCode,
            Date qTime,
            boolean longId,
            Integer otpAlgorithm
    ) {
        // The argument order matches generateOtpSafe, so failures arrive as an ERRO9999 result.
        return OtpEngine.generateOtpSafe(sec, intStatus, baseCode, qTime, longId, otpAlgorithm);
    }

    public static final OtpResult generateOtpWithDate(
            String uri,
            String sec,
            String data,
            Integer intBankCode,
            Integer physicalRemoveSlotMode,
            Date physicalRemoveSlot,
            Boolean extendedOtp
    ) {
        // uri becomes the engine's extraData, intBankCode its intStatus, physicalRemoveSlotMode
        // its algorithm and physicalRemoveSlot its time; extendedOtp is unboxed here, so a null
        // throws NullPointerException before the engine's catch.
        return OtpEngine.generateOtpOrError(sec, uri, intBankCode, data, physicalRemoveSlotMode, physicalRemoveSlot, extendedOtp);
    }

    public static final OtpResult generateOtpFull(
            String param,
            String pin,
            String bankCode,
            String customCode,
            Integer algorithmGreen,
            String physicalRemoveSlot,
            Integer pinMode,
            Date date,
            String type,
            boolean greenOtpMode,
            boolean longId
    ) {
        // The arguments keep their declared order.
        return TokenGenerator.generate(param, pin, bankCode, customCode, algorithmGreen, physicalRemoveSlot, pinMode, date, type, greenOtpMode, longId);
    }

    public static final OtpResult generateOtpExtended(
            String tokenData,
            String sec,
            String challenge,
            String code,
            String challengeExt,
            Integer pinMode,
            String pin,
            Date date,
            Integer algorithm,
            String mode,
            boolean bankMode
    ) {
        return TokenGenerator.generatePair(tokenData, sec, challenge, code, challengeExt, pinMode, pin, date, algorithm, mode, bankMode);
    }

    /**
     * An OTP from a 40-character secret, the transaction's lookup data and a digit 0..9 that the
     * code carries; the credential type is not part of the code.
     */
    public static final OtpResult generate(
            String type,
            String sec,
            String baseCode,
            int intStatus,
            int otpAlgorithm,
            Date qTime,
            boolean longId
    ) {
        // type is dropped, and the int algorithm is boxed to a non-null value, so the engine
        // always applies its mode step to digit 1.
        return OtpEngine.generateOtpSafe(sec, intStatus, baseCode, qTime, longId, otpAlgorithm);
    }

    /**
     * The counter's OTP from the activation data (seed and challenge list, decrypted with the
     * secret and the salt), bound to the transaction's challenge, so a PSD2 transaction gets its
     * own code; timeBound also binds it to the time.
     */
    public static final OtpResult generateWithChallenge(
            String type,
            String secret,
            String checksum,
            String seed,
            String challenges,
            int counter,
            String challenge,
            Date date,
            int mode,
            String salt,
            boolean timeBound
    ) {
        // type is dropped; seed is passed first and secret second, then challenges, checksum,
        // counter and challenge, and the last flag is always false.
        return TokenGenerator.generate(seed, secret, challenges, checksum, counter, challenge, mode, date, salt, timeBound, false);
    }

}
