package token;

/** A mobile-token OTP whose checksum does not validate. */
public class OtpValidationException extends Exception {

    public OtpValidationException(String message) {
        super(message);
    }
}
