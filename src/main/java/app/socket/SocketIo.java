/*
 * Turns sockets, input streams, sinks and sources into Okio stream types, so socket code reaches
 * Okio through one class with unchanged behavior.
 */
package app.socket;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * Static facade. Each method forwards to Okio and adds no logic of its own.
 */
public final class SocketIo {

    public static final BufferedSink bufferSink(Sink buffer) {
        return Okio.buffer(buffer);
    }

    public static final BufferedSource bufferSource(Source buffer) {
        return Okio.buffer(buffer);
    }

    /**
     * Lets socket code tell the AssertionError that Android raises on a getsockname failure apart
     * from other assertion errors.
     */
    public static final boolean isAndroidGetsocknameError(AssertionError receiver) {
        return Okio.isAndroidGetsocknameError(receiver);
    }

    /**
     * Throws IOException when the socket cannot supply its output stream.
     */
    public static final Sink socketSink(Socket receiver)
            throws IOException {
        return Okio.sink(receiver);
    }

    public static final Source streamSource(InputStream receiver) {
        return Okio.source(receiver);
    }

    public static final Source socketSource(Socket receiver)
            throws IOException {
        // Throws IOException when the socket cannot supply its input stream.
        return Okio.source(receiver);
    }
}
