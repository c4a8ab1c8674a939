/*
 * Derives the displayed title id by reading the title number from TitleState in the store. Through
 * IntegerMerge, it falls back to topIdSelector's value when that number is missing or
 * Int.MIN_VALUE.
 */
package app.title

import app.navigation.topIdSelector
import app.selector.Selector
import app.selector.factory.map
import app.selector.factory.merge
import app.store.MapState
import com.zalbetia.mxo.internal.designtime.ui.title.TitleState

private val titleSelector: Selector<MapState, TitleState?> =
    Selector { state -> selectTitleState(state) }

private val titleValueSelector: Selector<MapState, Int?> =
    titleSelector.map(TitleStateValue)

val titleIdSelector: Selector<MapState, Int?> =
    titleValueSelector.merge(topIdSelector, IntegerMerge)

private fun selectTitleState(state: MapState?): TitleState? =
    state?.getTitleState()

private object TitleStateValue : Function1<TitleState?, Int?> {
    override fun invoke(state: TitleState?): Int? =
        state?.title
}

// Uses the second value when the first is missing or Int.MIN_VALUE.
private object IntegerMerge : Function2<Int?, Int?, Int?> {
    override fun invoke(first: Int?, second: Int?): Int? {
        var value: Int? = first
        if (value == null || value == Integer.MIN_VALUE) {
            // Example: first null and second 5 gives 5; first MIN_VALUE and second MIN_VALUE gives
            // null; first 3 gives 3 whatever second is.
            value = second.takeIf { it != Integer.MIN_VALUE }
        }
        return value
    }
}
