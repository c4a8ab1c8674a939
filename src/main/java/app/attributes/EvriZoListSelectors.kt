package app.attributes

import app.store.MapState
import app.util.InlineText
import memoize.nullable.memoizeSingleNullable as memoizeLast
import com.zalbetia.mxo.internal.designtime.customermetadata.customerattributeslist.state.EvriZoListState
import elvelor.ElveLor
import memoize.memoizePair
import memoize.memoizeSingle
import app.selector.Selector

private val stateSelector = Selector<MapState, EvriZoListState?> { mapState -> selectState(mapState) }

private val attributesSelector: Selector<MapState, List<ElveLor>> =
    memoizeSingle(stateSelector, StateAttributesSelector)

val selectedAttributeSelector: Selector<MapState, ElveLor?> =
    memoizeLast(stateSelector, SelectedAttributeSelector)

private val workspaceIdSelector: Selector<MapState, InlineText?> =
    memoizeLast(stateSelector, WorkspaceIdSelector)

/**
 * Sorted before filtering, so an empty filter still yields name order.
 */
private val sortedAttributesSelector = memoizeSingle(
    attributesSelector, AttributesSorter)

/**
 * Selects whether the selected customer attribute has a non-empty id.
 */
val selectedAttributeHasId: Selector<MapState, Boolean> =
    memoizeSingle(selectedAttributeSelector, HasIdPredicate)

/**
 * Selects all customer attributes with name matching the filter criteria.
 */
val filteredAttributes: Selector<MapState, List<ElveLor>> =
    memoizePair(sortedAttributesSelector, workspaceIdSelector, AttributesFilter)

/**
 * An object that sorts a list of customer attributes.
 */
private object AttributesSorter : (List<ElveLor>) -> List<ElveLor> {

    /**
     * Sort lexicographically by name.
     */
    private object SortedAttributeNameComparator : Comparator<ElveLor> {
        /**
         * compareValues orders a null name before any non-null name.
         */
        override fun compare(old: ElveLor?, new: ElveLor?): Int = compareValues(
            old?.name, new?.name)
    }

    override fun invoke(attributes: List<ElveLor>): List<ElveLor> =
        attributes.sortedWith(SortedAttributeNameComparator)
}

/**
 * An object that matches a display filter to customer attribute names.
 */
private object AttributesFilter : (List<ElveLor>, InlineText?) -> List<ElveLor> {

    /**
     * A null display filter returns the sorted list unfiltered.
     */
    override fun invoke(attributes: List<ElveLor>, projectToWorkspaceIdMatch: InlineText?): List<ElveLor> =
        AttributesFilter.filterAttributesUsing(attributes,
            projectToWorkspaceIdMatch?.value)

    /**
     * Sort lexicographically by name.
     */
    private object AttributeNameComparator : Comparator<ElveLor> {
        override fun compare(old: ElveLor?, new: ElveLor?): Int = compareValues(
            old?.name, new?.name)
    }
    /**
     * Selects the customer attributes from the given list that match a filter value.
     *
     * @param attributes    A list of customer attributes to match.
     * @param filterValue   A value to match. Null or empty returns all attributes.
     */
    private fun filterAttributesUsing(
        attributes: List<ElveLor>,
        filterValue: String?
    ): List<ElveLor> = filterValue?.lowercase()?.let {
        // An empty list or empty filter returns the input unchanged.
        if (attributes.isNotEmpty() && it.isNotEmpty()) {
            // Case-insensitive substring match: filter "AB" matches "Tabby". An attribute with a
            // null name never matches.
            attributes.filterTo(mutableListOf()) { attribute -> attribute.name?.lowercase()
                ?.contains(it) == true
            }
                .sortedWith(AttributeNameComparator)
        } else null
    } ?: attributes
}

/**
 * Gets the attributes from the customer attributes list state.
 */
private object StateAttributesSelector : (EvriZoListState?) -> List<ElveLor> {
    /**
     * A missing state reads as an empty list rather than null.
     */
    override fun invoke(state: EvriZoListState?): List<ElveLor> = state?.evriZo
        ?: emptyList()
}

/**
 * Gets the display filter by name.
 */
private object WorkspaceIdSelector : (EvriZoListState?) -> InlineText? {
    override fun invoke(state: EvriZoListState?): InlineText? = state?.displayFilterByName
}

/**
 * Gets the selected customer attribute.
 */
private object SelectedAttributeSelector : (EvriZoListState?) -> ElveLor? {
    override fun invoke(state: EvriZoListState?): ElveLor? =
        state?.selectedElveLor
}

/**
 * Tells whether a customer attribute has a non-empty id.
 */
private object HasIdPredicate : (ElveLor?) -> Boolean {
    /**
     * A null attribute, a null id, or an id whose text is empty all give false.
     */
    override fun invoke(attribute: ElveLor?): Boolean = attribute?.id?.toString()?.isNotEmpty() ?: false
}
