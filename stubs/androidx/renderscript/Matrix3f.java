package androidx.renderscript;

/**
 * Stand-in for the RenderScript support library: a 3x3 matrix, its nine values in column-major order.
 */
public final class Matrix3f {

    final float[] values = new float[9];

    public Matrix3f(float[] dataArray) {
        System.arraycopy(dataArray, 0, values, 0, 9);
    }
}
