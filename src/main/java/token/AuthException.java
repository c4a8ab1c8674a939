package token;

/**
 * A secret (PIN, MPIN or token seed) that cannot be used.
 */
public class AuthException extends Exception {

    public AuthException(String message) {
        super(message);
    }
}
