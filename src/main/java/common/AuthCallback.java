package common;

/**
 * Receives the JSON result (OK or KO) of a biometric request.
 */
public interface AuthCallback {
    void onResult(String result);
}
