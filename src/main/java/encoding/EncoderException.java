package encoding;

/**
 * A text could not be encoded.
 */
public class EncoderException extends RuntimeException {

    public EncoderException(Throwable cause) {
        super(cause);
    }
}
