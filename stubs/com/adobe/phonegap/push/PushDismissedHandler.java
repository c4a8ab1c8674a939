package com.adobe.phonegap.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the push plugin's receiver of dismissed notifications (outside code that can't be had): on
 * action "push_dismissed" it hands the extra "pushBundle", marked "dismissed", to the page through
 * {@link PushPlugin}.
 */
public class PushDismissedHandler extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"push_dismissed".equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getBundleExtra("pushBundle");
        if (extras != null) {
            extras.putBoolean("dismissed", intent.getBooleanExtra("dismissed", true));
            PushPlugin.sendExtras(extras);
        }
    }
}
