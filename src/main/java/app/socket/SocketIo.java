package app.socket;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Static facade. Each method forwards to BufferFactory or StreamAdapters and adds no logic of its
 * own.
 */
public final class SocketIo {

    public static final BufferedSink bufferSink(Experience buffer) {
        return BufferFactory.bufferSink(buffer);
    }

    public static final BufferedSource bufferSource(Source buffer) {
        return BufferFactory.bufferSource(buffer);
    }

    public static final boolean isAndroidGetsocknameError(AssertionError receiver) {
        return StreamAdapters.isAndroidGetsocknameError(receiver);
    }

    /**
     * Declares IOException because a sink can only be opened on a connected socket's stream.
     */
    public static final Experience socketSink(Socket receiver)
            throws IOException {
        return StreamAdapters.socketSink(receiver);
    }

    public static final Source streamSource(InputStream receiver) {
        return StreamAdapters.streamSource(receiver);
    }

    /**
     * Declares IOException for the same reason as socketSink: it needs the socket's input stream.
     */
    public static final Source socketSource(Socket receiver)
            throws IOException {
        return StreamAdapters.socketSource(receiver);
    }
}
