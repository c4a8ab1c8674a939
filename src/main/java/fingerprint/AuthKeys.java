package fingerprint;

import eu.talvarix.seg.core.asn1.StringDecoder;

/**
 * Esta clase encapsula las claves del JSON recibida por parametro que guarda la persistencia
 *
 */
public class AuthKeys {

    /**
     * These values are the field names of the JSON stored under FINGERPRINT_SETTINGS. Changing one
     * leaves flags saved under the old name unread, so they read as false.
     */
    public final static String loginFlagKey = StringDecoder.decode("5618011620595B");
    public final static String authFlagKey = StringDecoder.decode("56180C0C33585A1A393652345C5C2A");
    public final static String defaultValueKey = StringDecoder.decode("561801102A59411B");
    public final static String firstClearedKey = StringDecoder.decode("5F1C3D35");
    public final static String secondClearedKey = StringDecoder.decode("5F1C3D2A");
    public final static String spareKey = StringDecoder.decode("561819003755");
    public final static String thirdClearedKey = StringDecoder.decode("4209231D285D741A222D4A");
    public final static String secondSpareKey = StringDecoder.decode("4401201C3444540520");
    public final static String thirdSpareKey = StringDecoder.decode("4207211525515603312E5F25");

}
