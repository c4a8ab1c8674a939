package common;

import android.os.Build;

/**
 * Device facts that the library's checks branch on.
 */
public class BiometricSupport {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
