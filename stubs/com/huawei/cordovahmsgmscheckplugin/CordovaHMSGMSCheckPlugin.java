package com.huawei.cordovahmsgmscheckplugin;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the HMS/GMS check plugin (outside code that can't be had): only its check whether Google
 * Play services are installed on the device.
 */
public class CordovaHMSGMSCheckPlugin {

    public static boolean c(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
