/*
 * Lists the results a key status check can report, from usable to generic failure.
 */
package app.keystore;

public enum KeyStatus {
    OK,
    WEAK,
    INVALID,
    KO_GENERIC
}
