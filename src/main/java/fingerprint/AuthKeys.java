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

    /*
     * The names callers use for these fields, where the code shows which field they mean. The
     * login and dispositive flags that FingerprintActivation saves are the flags FingerprintAuth
     * reads back. The signature OTP secret (otps) is kept under the field whose encoded name is the
     * one AuthField.OTPS is sent under. BaseAuthenticator checks for secondSpareKey's encoded name
     * right before it reads TIMESTAMP.
     */
    public final static String KEY_CONFIRM_LOGIN = loginFlagKey;
    public final static String KEY_CONFIRM_AUTH = authFlagKey;
    public final static String KEY_CONFIRM_TOKEN = secondClearedKey;
    public final static String tokenKey = secondClearedKey;
    public final static String TIMESTAMP = secondSpareKey;

    /*
     * initSettings clears three fields when fingerprint use is reset: secondClearedKey holds the
     * signature OTP secret (otps), firstClearedKey (whose encoded name starts as otps' does) the
     * login OTP secret (otpl), which the handlers store as the PIN secret, and thirdClearedKey
     * the random index array that is stored with otpl. resolveSecret reads otpl with its index
     * array; resolveEncryptedValue reads the signature secret. The transaction range and the
     * activation mode have no field of their own in initSettings: the range is the value that
     * saveDefaults writes under defaultValueKey, the mode and the legacy marker take the spare
     * fields.
     */
    public final static String pinKey = firstClearedKey;
    public final static String KEY_CONFIRM_PIN = firstClearedKey;
    public final static String SECRET = firstClearedKey;
    public final static String timestampKey = thirdClearedKey;
    public final static String KEY_CONFIRM_TIMESTAMP = thirdClearedKey;
    public final static String LOGIN_TOKEN = thirdClearedKey;
    public final static String FINGERPRINT_SECRET = secondClearedKey;
    public final static String versionKey = defaultValueKey;
    public final static String KEY_CONFIRM_VERSION = defaultValueKey;
    public final static String KEY_CONFIRM_USER = spareKey;
    public final static String deviceKey = thirdSpareKey;

}
