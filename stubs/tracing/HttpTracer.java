package tracing;

import android.os.Trace;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Stand-in for the hooks that a performance-monitoring agent weaves around asynchronous OkHttp calls (outside
 * code that can't be had): the call is enqueued as given, and the handling of its failure or response runs inside
 * a system trace section that the matching end closes.
 */
public final class HttpTracer {

    private HttpTracer() {}

    public static void enqueue(Call call, Callback callback) {
        Trace.beginSection("enqueue " + call.request().url().host());
        try {
            call.enqueue(callback);
        } finally {
            Trace.endSection();
        }
    }

    public static void traceFailure(Call call, IOException e) {
        Trace.beginSection("failure " + call.request().url().host());
    }

    public static void endFailure() {
        Trace.endSection();
    }

    public static void traceResponse(Call call, Response response) {
        Trace.beginSection("response " + call.request().url().host() + " " + response.code());
    }

    public static void endResponse() {
        Trace.endSection();
    }
}
