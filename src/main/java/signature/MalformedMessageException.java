package signature;

/** A signed server message that does not have its three parts. */
public class MalformedMessageException extends Exception {

    public MalformedMessageException(String message) {
        super(message);
    }
}
