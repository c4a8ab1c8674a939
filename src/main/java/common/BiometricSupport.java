package common;

import eu.talvarix.seg.core.asn1.StringDecoder;

/**
 * Shared values of the library's biometric and crypto code.
 */
public class BiometricSupport {

    /** The charset the library turns texts and keys into bytes with (the one SecureStorage uses). */
    public static final String CHARSET_NAME = StringDecoder.decode("653C0B547F");
}
