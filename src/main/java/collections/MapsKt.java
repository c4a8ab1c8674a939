/*
 * Forwards static map helpers to MapsKt__MapsJVMKt, MapsKt__MapsKt or MapsKt___MapsKt, passing
 * every argument and result through unchanged.
 */
package collections;

import java.util.Map;
import java.util.SortedMap;

import kotlin.Pair;
import sequences.Sequence;

@SuppressWarnings("ALL")
public final class MapsKt extends MapsKt___MapsKt {

    /**
     * Takes and returns a plain int with no Map involved; the value comes straight from
     * MapsKt__MapsJVMKt.
     */
    public static int b(int i2) {
        return MapsKt__MapsJVMKt.b(i2);
    }

    public static Map c(Pair pair) {
        return MapsKt__MapsJVMKt.c(pair);
    }

    public static SortedMap e(Map map) {
        return MapsKt__MapsJVMKt.e(map);
    }

    public static Map f() {
        return MapsKt__MapsKt.f();
    }

    public static Object g(Map map, Object obj) {
        return MapsKt__MapsKt.g(map, obj);
    }

    /**
     * h and i are varargs of Pair, so zero pairs arrive as an empty array and an existing Pair
     * array is passed as is.
     */
    public static Map h(Pair... pairArr) {
        return MapsKt__MapsKt.h(pairArr);
    }

    public static Map i(Pair... pairArr) {
        return MapsKt__MapsKt.i(pairArr);
    }

    public static Map m(Iterable iterable) {
        return MapsKt__MapsKt.m(iterable);
    }

    public static Map o(Map map) {
        return MapsKt__MapsKt.o(map);
    }

    public static Map q(Map map) {
        return MapsKt__MapsKt.q(map);
    }

    /**
     * r is the only forwarder to MapsKt___MapsKt and returns a Sequence.
     */
    public static Sequence r(Map map) {
        return MapsKt___MapsKt.r(map);
    }
}
