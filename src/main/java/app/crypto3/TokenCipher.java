package app.crypto3;

import app.crypto.FallbackCrypto;

/**
 * Turns one TAN inbox entry into the form the page shows, under the PDM key of the stored tokens
 * and the environment: equal inputs give equal output.
 */
public class TokenCipher {

    public static String transform(String pdm, String value, String env) {
        return FallbackCrypto.encodeWithMode(value, pdm, env == null ? "" : env);
    }
}
