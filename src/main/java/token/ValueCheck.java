/*
 * Produces and checks a one-time value tied to an activation code, a serial code and a level.
 * create asks OtpGenerator for a value and wraps it, while verify regenerates one and compares it
 * with a given string. Both pass the level through mapLevel first, so levels 3 and 7 give the same
 * result for the same other inputs.
 */
package token;

import common.Logger2;

import eu.talvarix.seg.core.asn1.StringDecoder;

import otp.generator.OtpGenerator;

import otp.result.OtpResult;

public class ValueCheck {

    // Levels from 3 upwards select variant 0, lower levels variant 1.
    private static int mapLevel(int level) {
        if (level >= 3) {
            return 0;
        }

        return 1;
    }

    private final String value;

    public ValueCheck(String _value) {
        this.value = _value;
    }

    /**
     * A null secondboot_level throws NullPointerException when it is unboxed for mapLevel. The raw
     * level, not the mapped one, is appended to the debug line.
     */
    public static ValueCheck create(Long activationCode, String serialCode, Integer secondboot_level) {        
        OtpResult otpResult = OtpGenerator.generateFromLongIdVariant(
                activationCode,
                serialCode,
                mapLevel(secondboot_level)
        );

        Logger2.debug(StringDecoder.decode("630D3E0A2E5F5B3C3F27562E191323550042262206254F6B00275A50401B01")
                + StringDecoder.decode("10143105674747073E2B13214147215D1E53277952") + secondboot_level);
        return new ValueCheck(otpResult.getValue());
    }

    /**
     * Recomputes the value with OtpGenerator.generateFromLongId and returns true only on an exact
     * string match. A null valueCheck throws on compareTo.
     */
    public static boolean verify(String valueCheck, Long activationCode, String serialCode, Integer secondboot_level) {
        OtpResult otpResult = OtpGenerator.generateFromLongId(
                activationCode,
                serialCode,
                mapLevel(secondboot_level)
        );

        Logger2.debug(StringDecoder.decode("630D3E0A2E5F5B3C3F27562E191332551C4E323A5E600A25243D45664B5252484E59665E2237014054")
                + StringDecoder.decode("1014310567445A0335221327505D21420F53312752370A3F3C6841545C404C44555240427372"));

        return valueCheck.compareTo(otpResult.getValue()) == 0;
    }

    public String getValue() {
        return value;
    }
}
