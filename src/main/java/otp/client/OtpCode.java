/*
 * Holds an OTP code and its validity string, both final, created only through two static factories
 * that delegate to OtpGenerator.
 */
package otp.client;

import common.Logger2;

import eu.talvarix.seg.core.asn1.StringDecoder;

import java.io.Serializable;
import java.util.Date;

import token.AuthToken;

public class OtpCode implements Serializable {
    private final String code;
    private final String validUntil;

    private OtpCode(String code, String validUntil) {
        this.code = code;
        this.validUntil = validUntil;
    }

    /**
     * Passes baseCode in the generator's secret slot and pin in its baseCode slot; engine failures
     * come back as a result whose code is null, not as an exception.
     */
    public static OtpCode generate(String baseCode, int intStatus, String pin, Date qTime, boolean longId, Integer otpAlgorithm) throws TokenException {
        try {
            otp.result.OtpResult otpResult = otp.generator.OtpGenerator.generateOtp(baseCode, intStatus, pin, qTime, longId, otpAlgorithm);
            return new OtpCode(otpResult.getCode(), otpResult.getValidUntil());
        } catch (Exception e) {
            Logger2.error(e.getMessage());
            throw new TokenException(StringDecoder.decode("6400280B22105C1B702D1330475C265C0B4A7424172E0639353C585B4901554944177F6526390A14"));
        }
    }

    public static OtpCode generateFromConfig(AuthToken authToken, String bankCode, int algorithm, String prefix, String otpRule, int duration, int radix, Date date, String type) throws TokenException {
        Logger2.debug(StringDecoder.decode("7D2A044367645A0335221334505E345F1C4E2E3913340C"));
        // There is no catch here, so exceptions from the generator, or from a null authToken,
        // propagate unchanged; the last two flags are fixed at true and false.
        otp.result.OtpResult otpResult = otp.generator.OtpGenerator.generateOtpFull(prefix, authToken.getSecret(), otpRule, String.valueOf(algorithm), duration, bankCode, radix, date, type, true, false);
        return new OtpCode(otpResult.getCode(), otpResult.getValidUntil());
    }

    public String getCode() {
        return code;
    }

    public String getValidUntil() {
        return validUntil;
    }
}
