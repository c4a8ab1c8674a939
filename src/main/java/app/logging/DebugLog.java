package app.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug logger that emits all messages at the FINEST level.
 */
public final class DebugLog {

    private static final Logger logger = Logger.getLogger(DebugLog.class.getName());

    private DebugLog() {
        // utility class
    }

    /**
     * Logs a debug message at FINEST level.
     *
     * @param message message to log
     */
    public static void logFinest(String message) {

        // Skips the call entirely unless FINEST is enabled for this logger.
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest(message);
        }
    }
}
