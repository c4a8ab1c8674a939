package core;

import android.util.Log;

/**
 * Stand-in for the fraud-detection SDK's guarded runner: runs one detection step on the calling
 * thread, and a step that fails is logged instead of reaching the host app.
 */
public final class InteractionResult {

    private InteractionResult() {
    }

    public static void run(Runnable step) {
        try {
            step.run();
        } catch (RuntimeException e) {
            Log.w("norrebex", "detection step failed", e);
        }
    }
}
