package tracing;

import android.os.Trace;
import android.view.View;

/**
 * Stand-in for the hooks that an auto-instrumenting tracing tool wove into click listeners (outside
 * code that can't be had). Each hooked click becomes a system trace section, the part of the work
 * that can be done without the tool's backend.
 */
public final class TraceSection {

    private TraceSection() {
    }

    public static void onClickEnter(View view) {
        Trace.beginSection("onClick " + view.getClass().getSimpleName() + " " + view.getId());
    }

    public static void onClickExit() {
        Trace.endSection();
    }
}
