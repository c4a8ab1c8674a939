package common;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import auth.biometric.BiometricAuthenticator;

import eu.talvarix.seg.core.asn1.StringDecoder;

import java.nio.ByteBuffer;

/**
 * Shared values and device checks of the library's biometric and crypto code.
 */
public class BiometricSupport {

    /** The charset the library turns texts and keys into bytes with (the one SecureStorage uses). */
    public static final String CHARSET_NAME = StringDecoder.decode("653C0B547F");

    /** Strong biometrics are present, enrolled and usable. */
    public static boolean isAvailable(Context context) {
        return BiometricAuthenticator.canAuthenticate(context) == 0;
    }

    /** The device has a screen lock (PIN, pattern or password). */
    public static boolean isDeviceSecure(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isDeviceSecure();
    }

    /** The first eight bytes as a big-endian long (the form a time is stored encrypted in). */
    public static long bytesToLong(byte[] bytes) {
        return ByteBuffer.wrap(bytes, 0, Long.BYTES).getLong();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
