package app.util

import android.view.View
import kotlin.reflect.KProperty

/**
 * A view looked up once, on first read, and kept: the property's own type says which view type it
 * is, so `val text: TextView by createLazy { view.findViewById(id) }` needs no type argument. A
 * view of another type under the id fails with ClassCastException on that read.
 */
fun createLazy(lookup: () -> View?): LazyView = LazyView(lookup)

class LazyView(lookup: () -> View?) {
    private val found by lazyNone(lookup)

    @Suppress("UNCHECKED_CAST")
    operator fun <T : View?> getValue(thisRef: Any?, property: KProperty<*>): T = found as T
}
