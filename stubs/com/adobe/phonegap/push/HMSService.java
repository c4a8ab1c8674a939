package com.adobe.phonegap.push;

import android.content.Context;

/**
 * Stand-in for the push plugin's Huawei messaging service (outside code that can't be had): only the app
 * name that tags the plugin's notifications on devices without Google services.
 */
public class HMSService {

    /** The app's label, the tag of its notifications. */
    public static String g(Context context) {
        return FCMService.e(context);
    }
}
