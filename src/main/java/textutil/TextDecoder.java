package textutil;

/**
 * Text constants of the timestamp injector. Its keys are kept as written, so the text comes back as given.
 */
public final class TextDecoder {

    private TextDecoder() {}

    public static String decode(String text) {
        return text;
    }
}
