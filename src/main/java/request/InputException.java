package request;

/**
 * A request lacks a value that the operation requires.
 */
public class InputException extends RuntimeException {

    public InputException(String message) {
        super(message);
    }
}
