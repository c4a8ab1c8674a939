package otp.result;

/**
 * Outcome codes of the token generator: ERRO0001 all codes used up, ERRO9999 generation failed,
 * WARN0001 codes running out.
 */
public enum OtpErrorCode {
    ERRO0001, ERRO9999, WARN0001
}
