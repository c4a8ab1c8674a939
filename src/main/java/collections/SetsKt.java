/*
 * Forwards static set helpers: b and d go to SetsKt__SetsKt, while e, f and g, which take an
 * existing Set plus more input, go to SetsKt___SetsKt.
 */
package collections;

import java.util.Set;

@SuppressWarnings("ALL")
public final class SetsKt extends SetsKt___SetsKt {

    public static Set b() {
        return SetsKt__SetsKt.b();
    }

    public static Set d(Object... objArr) {
        return SetsKt__SetsKt.d(objArr);
    }

    public static Set e(Set set, Iterable iterable) {
        return SetsKt___SetsKt.e(set, iterable);
    }

    public static Set f(Set set, Object obj) {
        return SetsKt___SetsKt.f(set, obj);
    }

    public static Set g(Set set, Object[] objArr) {
        return SetsKt___SetsKt.g(set, objArr);
    }
}
