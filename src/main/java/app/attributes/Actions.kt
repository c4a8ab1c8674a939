package app.attributes

import app.util.InlineText
import elvelor.ElveLor

/**
 * Actions of the customer attribute list: the loaded attributes, the name filter, the selection
 * and clearing the list.
 */
sealed class Actions {
    data class AttributesLoaded(val value: List<ElveLor>) : Actions()
    data class DisplayFilterChanged(val value: InlineText?) : Actions()
    data class AttributeSelected(val value: ElveLor?) : Actions()
    object Clear : Actions()
}
