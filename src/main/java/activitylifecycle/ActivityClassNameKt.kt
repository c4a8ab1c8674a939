package activitylifecycle

import android.app.Activity

/**
 * Gets the class name of the activity's component.
 */
internal val Activity.className get() = componentName.className
