/*
 * Immutable snapshot of the activity type list: loaded types, name filter and current selection,
 * each null until set.
 */
package com.zalbetia.mxo.internal.designtime.activitytype.state

import app.activity.ActivityType
import app.util.InlineText

internal data class ActivityTypeListState(
    val activityTypes: List<ActivityType>? = null,
    val displayFilterByName: InlineText? = null,
    val selectedActivityType: ActivityType? = null
)
