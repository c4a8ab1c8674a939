package ciphers;

/**
 * A cipher helper could not encrypt, decrypt or read a key.
 */
public class CipherException extends Exception {

    public CipherException(Throwable cause) {
        super(cause);
    }
}
