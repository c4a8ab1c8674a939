/*
 * Reports whether the device runs at least the given Android API level.
 */
package com.zalbetia.mxo.cordova;

import android.os.Build;

final class SdkVersion {

    static boolean isAtLeast(final int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

}
