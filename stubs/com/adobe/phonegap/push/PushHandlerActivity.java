package com.adobe.phonegap.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import app.push.NotificationActionTask;

/**
 * Stand-in for the push plugin's notification-tap handler (outside code that can't be had). It removes the
 * tapped notification (tag: the app name, id: extra "notId"), hands the extra "pushBundle", with
 * "foreground" as the intent gives it, to the page through {@link PushPlugin}, and opens the app unless
 * "cdvStartInBackground" is set. A tap on an action button (extra "callback") also reports the chosen action
 * ("actionCallback") through the app's {@link NotificationActionTask} on a worker thread.
 */
public class PushHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(FCMService.e(this), intent.getIntExtra("notId", 0));
        Bundle extras = intent.getBundleExtra("pushBundle");
        if (extras != null) {
            extras.putBoolean("foreground", intent.getBooleanExtra("foreground", false));
            if (intent.hasExtra("callback")) {
                extras.putString("actionCallback", intent.getStringExtra("callback"));
                new Thread(new NotificationActionTask(extras, getApplication())).start();
            }
            PushPlugin.sendExtras(extras);
        }
        if (!intent.getBooleanExtra("cdvStartInBackground", false)) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(launch);
            }
        }
        finish();
    }
}
