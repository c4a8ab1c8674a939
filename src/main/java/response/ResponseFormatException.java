package response;

/** A decrypted server response that is no JSON object. */
public class ResponseFormatException extends Exception {

    public ResponseFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
