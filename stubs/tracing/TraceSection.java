package tracing;

import android.os.Trace;
import android.view.MenuItem;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * Stand-in for the hooks that a performance-monitoring agent weaves around UI handlers and HTTP calls
 * (outside code that can't be had): each handler and each step of a connection runs inside a system trace
 * section.
 */
public final class TraceSection {

    private TraceSection() {}

    public static void onClickEnter(View view) {
        Trace.beginSection("onClick " + view.getClass().getSimpleName());
    }

    public static void onClickExit() {
        Trace.endSection();
    }

    public static void enter(int position) {
        Trace.beginSection("onPageSelected " + position);
    }

    public static void enter(View view) {
        Trace.beginSection("onClick " + view.getClass().getSimpleName());
    }

    public static void exit() {
        Trace.endSection();
    }

    public static void onOptionsItemSelectedEnter(MenuItem item) {
        Trace.beginSection("onOptionsItemSelected " + item.getItemId());
    }

    public static void onOptionsItemSelectedExit() {
        Trace.endSection();
    }

    /** Marks the connection as opened. */
    public static void instrument(URLConnection connection) {
        Trace.beginSection("open " + connection.getURL().getHost());
        Trace.endSection();
    }

    public static OutputStream getOutputStream(URLConnection connection) throws IOException {
        Trace.beginSection("send " + connection.getURL().getHost());
        try {
            return connection.getOutputStream();
        } finally {
            Trace.endSection();
        }
    }

    public static int getResponseCode(HttpURLConnection connection) throws IOException {
        Trace.beginSection("response " + connection.getURL().getHost());
        try {
            return connection.getResponseCode();
        } finally {
            Trace.endSection();
        }
    }

    public static InputStream getInputStream(URLConnection connection) throws IOException {
        Trace.beginSection("receive " + connection.getURL().getHost());
        try {
            return connection.getInputStream();
        } finally {
            Trace.endSection();
        }
    }
}
