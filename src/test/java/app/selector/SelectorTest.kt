package app.selector

import app.store.MapState
import memoize.memoizeSingle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SelectorTest {

    private val a = Selector<MapState, Any?> { it.map["a"] }
    private val b = Selector<MapState, Any?> { it.map["b"] }

    @Test
    fun memoizedSelectorsRecomputeOnlyWhenAnInputChanges() {
        val runs = mutableListOf<String>()
        val single = memoizeSingle(a) { runs += "single"; "$it" }
        val pair = createSelector(a, b) { x, y -> runs += "pair"; "$x$y" }
        val nullable = SelectorFactory.map(b) { runs += "nullable"; null }
        val state = MapState().copyWith("a" to 1)

        listOf(state, state.copyWith("c" to 3), state.copyWith("b" to 2), state.copyWith("a" to 2)).forEach {
            single(it)
            pair(it)
            assertNull(nullable(it))
        }
        assertEquals(2, runs.count { it == "single" })
        assertEquals(3, runs.count { it == "pair" })
        assertEquals(3, runs.count { it == "nullable" })
        val last = state.copyWith("a" to 2)
        assertEquals("2" to "2null", single(last) to pair(last))
    }
}
