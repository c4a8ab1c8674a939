package app.crypto;

/**
 * Binds a secret to a salt: the text that the token key is derived from.
 */
public class CodecFacade {

    public static String encodeText(String salt, String secret) {
        return HashFacade.hashText(salt + secret);
    }
}
