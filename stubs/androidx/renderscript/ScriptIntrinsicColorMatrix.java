package androidx.renderscript;

/**
 * Stand-in for the RenderScript support library: multiplies each pixel's red, green and blue by a 3x3
 * colour matrix (alpha kept), clamped to 0..255.
 */
public final class ScriptIntrinsicColorMatrix {

    private float[] m = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    private ScriptIntrinsicColorMatrix() {}

    public static ScriptIntrinsicColorMatrix create(RenderScript rs, Element element) {
        return new ScriptIntrinsicColorMatrix();
    }

    public void setColorMatrix(Matrix3f matrix) {
        m = matrix.values.clone();
    }

    /** Holds no native script here. */
    public void destroy() {}

    public void forEach(Allocation in, Allocation out) {
        for (int i = 0; i < in.pixels.length; i++) {
            int p = in.pixels[i];
            float r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            int nr = clamp(m[0] * r + m[3] * g + m[6] * b);
            int ng = clamp(m[1] * r + m[4] * g + m[7] * b);
            int nb = clamp(m[2] * r + m[5] * g + m[8] * b);
            out.pixels[i] = (p & 0xff000000) | nr << 16 | ng << 8 | nb;
        }
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
