package activitytypelist

import app.activity.ActivityType
import app.util.InlineText as Name

/**
 * Sealed, so a when over these actions must cover every subclass, including the updates that
 * accept null.
 */
internal sealed class ActivityTypeAction {

    /** Replace the list of activity types. */
    data class UpdateActivityTypes(val activityTypes: List<ActivityType>) : ActivityTypeAction()

    /** Select a specific [ActivityType] in the list. */
    data class UpdateSelectedActivityType(val activityType: ActivityType?) : ActivityTypeAction()

    /** Filter the activity types by name. */
    data class UpdateFilterByName(val name: Name?) : ActivityTypeAction()

    object ClearAction : ActivityTypeAction()
}
