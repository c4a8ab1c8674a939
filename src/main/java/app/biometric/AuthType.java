/*
 * Names the two authentication kinds; only BIOMETRIC_PROMPT has a handler mapped.
 */
package app.biometric;

public enum AuthType {
    BIOM_AUTH_FINGERPRINT, BIOMETRIC_PROMPT
}
