package core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.util.Log;

/**
 * Stand-in for the fraud-detection SDK's task-injection detector. inject looks through the app's
 * own tasks; a task whose base or top activity belongs to another package has had a foreign
 * activity injected into it, and that activity is recorded in {@link #injected} and logged.
 */
public class TaskInjector {

    private final Activity activity;
    public ComponentName injected;

    public TaskInjector(Activity activity) {
        this.activity = activity;
    }

    public void inject() {
        injected = null;
        String own = activity.getPackageName();
        ActivityManager manager = activity.getSystemService(ActivityManager.class);
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            for (ComponentName component : new ComponentName[]{info.baseActivity, info.topActivity}) {
                if (component != null && !own.equals(component.getPackageName())) {
                    injected = component;
                    Log.w("norrebex", "task injection: " + component.flattenToShortString() + " in " + activity.getLocalClassName());
                }
            }
        }
    }
}
