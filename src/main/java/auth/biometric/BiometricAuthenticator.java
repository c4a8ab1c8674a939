package auth.biometric;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.biometric.BiometricManager;

/**
 * What the device offers for strong biometrics, in androidx BiometricManager's codes: 0 usable,
 * 1 hardware unavailable, 11 none enrolled, 12 no hardware.
 */
public class BiometricAuthenticator {

    public static int canAuthenticate(Context context) {
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
    }

    public static boolean checkFingerprintSupport(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }
}
