/*
 * Presenter contract: receives the activity types to list and the type to update.
 */
package activitytype.ui

import app.activity.ActivityType
import app.mvp.MvpPresenter

internal interface ActivityTypePresenter : MvpPresenter {

    fun showActivityTypes(types: List<ActivityType>)
    fun updateActivityType(type: ActivityType)
}
