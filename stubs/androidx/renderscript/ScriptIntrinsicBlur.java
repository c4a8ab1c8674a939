package androidx.renderscript;

/**
 * Stand-in for the RenderScript support library: a blur of an allocation's pixels, three passes of a
 * horizontal and vertical box blur of the radius (close to a gaussian); alpha is blurred as well.
 */
public final class ScriptIntrinsicBlur {

    private int radius = 5;
    private Allocation input;

    private ScriptIntrinsicBlur() {}

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /** Radius in pixels, above 0 and at most 25. */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        this.radius = Math.max(1, Math.round(radius));
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Holds no native script here. */
    public void destroy() {}

    public void forEach(Allocation out) {
        int w = input.type.width, h = input.type.height;
        int[] pixels = input.pixels.clone();
        int[] scratch = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            box(pixels, scratch, w, h, 1, w);
            box(scratch, pixels, h, w, w, 1);
        }
        System.arraycopy(pixels, 0, out.pixels, 0, pixels.length);
    }

    /** Averages each pixel with the radius of pixels before and after it along one direction. */
    private void box(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
