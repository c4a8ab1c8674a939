/*
 * Two connection modes, each carrying an int code that getHttpCode and getValue both return.
 */
package session;

public enum ConnectionMode {

    ONLINE(200), OFFLINE(201);

    private final int httpCode;

    ConnectionMode(final int code) {
        this.httpCode = code;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public int getValue() {
        return httpCode;
    }
}
