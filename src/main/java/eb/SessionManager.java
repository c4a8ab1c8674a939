package eb;

import java.security.SecureRandom;

/**
 * The session key of the operation in progress: a fresh random key after each reset, from which
 * the request's signing key and IV are derived and which travels encrypted with it.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    private String sessionKey;

    public static SessionManager getInstance() {
        return instance;
    }

    public synchronized void reset() {
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format("%02x", b & 0xff));
        }
        sessionKey = hex.toString();
    }

    public synchronized String getSessionKey() {
        if (sessionKey == null) {
            reset();
        }
        return sessionKey;
    }
}
