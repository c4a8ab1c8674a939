package signature;

/** A signed server message whose signature part is empty. */
public class InvalidSignatureException extends Exception {

    public InvalidSignatureException(String message) {
        super(message);
    }
}
