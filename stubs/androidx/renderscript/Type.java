package androidx.renderscript;

/**
 * Stand-in for the RenderScript support library: the size of an allocation.
 */
public final class Type {

    final int width;
    final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
