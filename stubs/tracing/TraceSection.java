package tracing;

import android.os.Trace;
import android.view.MenuItem;
import android.view.View;

/**
 * Stand-in for the hooks that a performance-monitoring agent weaves around UI handlers (outside
 * code that can't be had): each handler runs inside a system trace section.
 */
public final class TraceSection {

    private TraceSection() {}

    public static void onClickEnter(View view) {
        Trace.beginSection("onClick " + view.getClass().getSimpleName());
    }

    public static void onClickExit() {
        Trace.endSection();
    }

    public static void onOptionsItemSelectedEnter(MenuItem item) {
        Trace.beginSection("onOptionsItemSelected " + item.getItemId());
    }

    public static void onOptionsItemSelectedExit() {
        Trace.endSection();
    }
}
