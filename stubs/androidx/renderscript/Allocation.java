package androidx.renderscript;

import android.graphics.Bitmap;

/**
 * Stand-in for the RenderScript support library: an allocation is an ARGB pixel array of a bitmap's
 * size, filled from a bitmap and copied back into one.
 */
public final class Allocation {

    public static final int USAGE_SCRIPT = 1;

    public enum MipmapControl { MIPMAP_NONE }

    final Type type;
    final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        this.pixels = new int[type.width * type.height];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.getPixels(allocation.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
    }

    /** Holds no native memory here: the pixel array goes with the object. */
    public void destroy() {}
}
