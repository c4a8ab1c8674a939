/*
 * Gathers static collection helpers behind one final class, each a one-line forwarder to a
 * same-named static in one of six delegates: CollectionsKt___CollectionsKt,
 * CollectionsKt__CollectionsKt, CollectionsKt__CollectionsJVMKt, CollectionsKt__IterablesKt,
 * CollectionsKt__MutableCollectionsJVMKt or CollectionsKt__MutableCollectionsKt. Arguments pass
 * through unchanged and results are returned as they come, so this class adds no checks and holds
 * no state.
 */
package collections;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import xb.Function1;
import ranges.IntRange;
import sequences.Sequence;

@SuppressWarnings("ALL")
public final class CollectionsKt extends CollectionsKt___CollectionsKt {

    /**
     * As with the other forwarders, the class-qualified call is needed because an unqualified
     * A(iterable) would bind to this method, which hides the inherited one, and recurse.
     */
    public static Object A(Iterable iterable) {
        return CollectionsKt___CollectionsKt.A(iterable);
    }

    public static Object B(List list) {
        return CollectionsKt___CollectionsKt.B(list);
    }

    public static Object C(List list) {
        return CollectionsKt___CollectionsKt.C(list);
    }

    public static Object D(List list, int i2) {
        return CollectionsKt___CollectionsKt.D(list, i2);
    }

    public static Appendable G(Iterable iterable, Appendable appendable, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i2, CharSequence charSequence4, Function1 function1, int i3, Object obj) {
        return CollectionsKt___CollectionsKt.G(iterable, appendable, charSequence, charSequence2, charSequence3, i2, charSequence4, function1, i3, obj);
    }

    public static String I(Iterable iterable, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i2, CharSequence charSequence4, Function1 function1, int i3, Object obj) {
        return CollectionsKt___CollectionsKt.I(iterable, charSequence, charSequence2, charSequence3, i2, charSequence4, function1, i3, obj);
    }

    public static Object J(Iterable iterable) {
        return CollectionsKt___CollectionsKt.J(iterable);
    }

    public static Object K(List list) {
        return CollectionsKt___CollectionsKt.K(list);
    }

    public static Object L(List list) {
        return CollectionsKt___CollectionsKt.L(list);
    }

    public static Comparable M(Iterable iterable) {
        return CollectionsKt___CollectionsKt.M(iterable);
    }

    /**
     * N, O and P differ by receiver: N takes any Iterable plus one element, O a Collection plus an
     * Iterable, P a Collection plus one element.
     */
    public static List N(Iterable iterable, Object obj) {
        return CollectionsKt___CollectionsKt.N(iterable, obj);
    }

    public static List O(Collection collection, Iterable iterable) {
        return CollectionsKt___CollectionsKt.O(collection, iterable);
    }

    public static List P(Collection collection, Object obj) {
        return CollectionsKt___CollectionsKt.P(collection, obj);
    }

    public static Object Q(Iterable iterable) {
        return CollectionsKt___CollectionsKt.Q(iterable);
    }

    public static Object S(List list) {
        return CollectionsKt___CollectionsKt.S(list);
    }

    /**
     * The Comparator is handed to the delegate as is; this class never inspects or defaults it, so
     * a null goes straight through.
     */
    public static List T(Iterable iterable, Comparator comparator) {
        return CollectionsKt___CollectionsKt.T(iterable, comparator);
    }

    public static List V(List list, int i2) {
        return CollectionsKt___CollectionsKt.V(list, i2);
    }

    /**
     * Returns a primitive boolean array produced by the delegate from the collection.
     */
    public static boolean[] W(Collection collection) {
        return CollectionsKt___CollectionsKt.W(collection);
    }

    /**
     * Y is declared to return HashSet specifically, while c0 and d0 return the Set interface.
     */
    public static HashSet Y(Iterable iterable) {
        return CollectionsKt___CollectionsKt.Y(iterable);
    }

    public static List Z(Iterable iterable) {
        return CollectionsKt___CollectionsKt.Z(iterable);
    }

    /**
     * b is the only method routed to CollectionsKt__CollectionsJVMKt.
     */
    public static List b(Object obj) {
        return CollectionsKt__CollectionsJVMKt.b(obj);
    }

    public static List b0(Collection collection) {
        return CollectionsKt___CollectionsKt.b0(collection);
    }

    public static Set c0(Iterable iterable) {
        return CollectionsKt___CollectionsKt.c0(iterable);
    }

    public static Set d0(Iterable iterable) {
        return CollectionsKt___CollectionsKt.d0(iterable);
    }

    /**
     * e through n go to CollectionsKt__CollectionsKt; here the list, Comparable and three ints are
     * forwarded together with the trailing Object.
     */
    public static int e(List list, Comparable comparable, int i2, int i3, int i4, Object obj) {
        return CollectionsKt__CollectionsKt.e(list, comparable, i2, i3, i4, obj);
    }

    public static List e0(Iterable iterable, Iterable iterable2) {
        return CollectionsKt___CollectionsKt.e0(iterable, iterable2);
    }

    public static List f() {
        return CollectionsKt__CollectionsKt.f();
    }

    public static IntRange g(Collection collection) {
        return CollectionsKt__CollectionsKt.g(collection);
    }

    public static int h(List list) {
        return CollectionsKt__CollectionsKt.h(list);
    }

    /**
     * i, j and k are varargs, so a call with no arguments passes an empty array, and a single
     * Object array argument is passed as the array itself rather than wrapped.
     */
    public static List i(Object... objArr) {
        return CollectionsKt__CollectionsKt.i(objArr);
    }

    public static List j(Object... objArr) {
        return CollectionsKt__CollectionsKt.j(objArr);
    }

    public static List k(Object... objArr) {
        return CollectionsKt__CollectionsKt.k(objArr);
    }

    public static List l(List list) {
        return CollectionsKt__CollectionsKt.l(list);
    }

    /**
     * Takes no arguments and returns nothing; whatever it does happens entirely in the delegate.
     */
    public static void n() {
        CollectionsKt__CollectionsKt.n();
    }

    /**
     * o is the only forwarder to CollectionsKt__IterablesKt.
     */
    public static int o(Iterable iterable, int i2) {
        return CollectionsKt__IterablesKt.o(iterable, i2);
    }

    /**
     * q and r forward to CollectionsKt__MutableCollectionsJVMKt and return void.
     */
    public static void q(List list) {
        CollectionsKt__MutableCollectionsJVMKt.q(list);
    }

    public static void r(List list, Comparator comparator) {
        CollectionsKt__MutableCollectionsJVMKt.r(list, comparator);
    }

    /**
     * s, t and u forward to CollectionsKt__MutableCollectionsKt; s and t take a Collection with an
     * Iterable or an Object array respectively.
     */
    public static boolean s(Collection collection, Iterable iterable) {
        return CollectionsKt__MutableCollectionsKt.s(collection, iterable);
    }

    public static boolean t(Collection collection, Object[] objArr) {
        return CollectionsKt__MutableCollectionsKt.t(collection, objArr);
    }

    public static Object u(List list) {
        return CollectionsKt__MutableCollectionsKt.u(list);
    }

    /**
     * From v onward, calls go back to CollectionsKt___CollectionsKt; v alone returns a Sequence
     * from the sequences package.
     */
    public static Sequence v(Iterable iterable) {
        return CollectionsKt___CollectionsKt.v(iterable);
    }

    public static boolean w(Iterable iterable, Object obj) {
        return CollectionsKt___CollectionsKt.w(iterable, obj);
    }

    public static List x(List list, int i2) {
        return CollectionsKt___CollectionsKt.x(list, i2);
    }

    public static List y(Iterable iterable) {
        return CollectionsKt___CollectionsKt.y(iterable);
    }
}
