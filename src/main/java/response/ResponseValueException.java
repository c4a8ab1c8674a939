package response;

/** A server response that lacks a field the handler reads. */
public class ResponseValueException extends Exception {

    public ResponseValueException(String message) {
        super(message);
    }
}
