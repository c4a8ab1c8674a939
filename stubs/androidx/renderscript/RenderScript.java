package androidx.renderscript;

import android.content.Context;

/**
 * Stand-in for the RenderScript support library (not served by a registry): the context the other
 * stand-in classes take. Their scripts run on the calling thread over plain ARGB pixel arrays.
 */
public final class RenderScript {

    private RenderScript() {}

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Holds no native context here. */
    public void destroy() {}
}
