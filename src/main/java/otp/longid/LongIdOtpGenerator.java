package otp.longid;

import java.util.Date;

import otp.generator.OtpEngine;
import otp.result.OtpResult;

/**
 * OTPs bound to a long id (a time in milliseconds) and a 40-character secret, through the two
 * algorithms of OtpEngine: the long-id one, and the variant that hashes the data form.
 */
public class LongIdOtpGenerator {

    public static OtpResult generateFromLongId(Long longId, String sec, Integer intBankCode) {
        return OtpEngine.generateOtpSafe(sec, intBankCode, "", new Date(longId), true, null);
    }

    public static OtpResult generateFromLongIdVariant(Long longId, String sec, Integer intBankCode) {
        return OtpEngine.generateOtpOrError(sec, "", intBankCode, "", null, new Date(longId), false);
    }
}
