package androidx.renderscript;

/**
 * Stand-in for the RenderScript support library: the pixel element, four unsigned bytes (ARGB), the
 * only one the app uses.
 */
public final class Element {

    private static final Element U8_4 = new Element();

    private Element() {}

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
