package request;

/**
 * A request or response text is not a JSON object.
 */
public class AuthResponseException extends Exception {

    public AuthResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
