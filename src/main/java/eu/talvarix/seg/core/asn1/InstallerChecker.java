package eu.talvarix.seg.core.asn1;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import common.BiometricSupport;
import common.Logger2;

class InstallerChecker {

    /**
     * Returns true whenever the package manager knows packageName, whether or not an installer is
     * recorded for it.
     */
    public static boolean hasInstallerPackage(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();

        boolean result = false;

        String vendor = BiometricSupport.getManufacturer();

        // On this vendor at API 28 or higher the lookup is skipped and the result is always false.
        if ( "nokia".equalsIgnoreCase(vendor) &&
                Build.VERSION.SDK_INT >= 28 ) {
            Logger2.log("HOTFIX january2019: Nokia >= 28, skipping appanalysis check");
            result = false;

        } else {
            try {
                // throws for a package that is not installed
                packageManager.getInstallerPackageName(packageName);
                result = true;
            } catch (IllegalArgumentException ignore) {
                result = false;
            }
        }

        return result;
    }

}
