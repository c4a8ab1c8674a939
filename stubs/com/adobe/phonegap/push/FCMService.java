package com.adobe.phonegap.push;

import android.content.Context;

/**
 * Stand-in for the push plugin's Firebase messaging service (outside code that can't be had): only the app
 * name that tags the plugin's notifications.
 */
public class FCMService {

    /** The app's label, the tag of its notifications. */
    public static String e(Context context) {
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }
}
