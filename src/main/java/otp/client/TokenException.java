package otp.client;

/**
 * An OTP could not be generated.
 */
public class TokenException extends Exception {

    public TokenException(String message) {
        super(message);
    }
}
