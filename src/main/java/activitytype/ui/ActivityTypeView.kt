/*
 * View contract bound to ActivityTypePresenter: select an activity type or none, search by a
 * nullable query, refresh.
 */
package activitytype.ui

import app.activity.ActivityType
import app.mvp.ChipLifecycle

internal interface ActivityTypeView : ChipLifecycle<ActivityTypePresenter> {

    fun selectActivityType(selectedActivity: ActivityType?)
    fun search(query: String?)
    fun refresh()
}
