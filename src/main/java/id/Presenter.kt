package id

import android.app.Activity

/**
 * Base of an activity-based presenter: it keeps the activity it works in and the view it drives.
 */
abstract class Presenter<V>(
    protected val activity: Activity,
    protected val view: V,
)
