package cleanup;

import android.content.ContextWrapper;

import java.util.UUID;

import app.clientid.ClientIdStore;
import eb.SecureStorage;

/**
 * The fraud-detection session that every signed request names (NORREBEX_SESSION_ID). An
 * operation prepares a session when it starts; the request gets a fresh id when it is built, and
 * a login by another fraud-detection client starts a new session for that client.
 */
public class Cleaner {

    private static String sessionId;

    public static synchronized String createSessionId() {
        return UUID.randomUUID().toString();
    }

    public static synchronized void prepare(ContextWrapper context) {
        if (sessionId == null) {
            sessionId = createSessionId();
        }
    }

    /** The operation's data is collected: its session is over. */
    public static synchronized void cleanUp(ContextWrapper context) {
        sessionId = null;
    }

    /** Starts the session that the request being built is sent under. */
    public static synchronized void clean(ContextWrapper context) {
        sessionId = createSessionId();
    }

    public static synchronized String getSessionId() {
        return sessionId;
    }

    /** A login by another client than the stored one drops the session and keeps the new id. */
    public static synchronized void clean(SecureStorage storage, String clientId) {
        if (clientId != null && !clientId.isEmpty() && !clientId.equals(ClientIdStore.read(storage))) {
            sessionId = null;
            ClientIdStore.save(storage, clientId);
        }
    }

    public static void clear(SecureStorage storage, String clientId) {
        clean(storage, clientId);
    }
}
