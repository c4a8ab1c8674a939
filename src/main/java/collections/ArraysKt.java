/*
 * Exposes static array helpers under one final class name, each forwarding its arguments unchanged
 * to a same-named static method in ArraysKt___ArraysKt or ArraysKt___ArraysJvmKt and returning
 * that method's result. The class holds no state of its own, so all behavior lives in the two
 * delegate classes.
 */
package collections;

import java.io.IOException;
import java.util.List;

import xb.Function1;
import ranges.IntRange;

@SuppressWarnings("ALL")
public final class ArraysKt extends ArraysKt___ArraysKt {

    /**
     * The class-qualified call matters: an unqualified C(objArr, obj) here would bind to this same
     * static method, which hides the inherited one, and recurse. The same holds for every
     * forwarder below.
     */
    public static int C(Object[] objArr, Object obj) {
        return ArraysKt___ArraysKt.C(objArr, obj);
    }

    /**
     * Declares IOException, so callers must handle it; all nine arguments, including the trailing
     * int and Object, are passed on in the same order.
     */
    public static String G(char[] cArr, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i2, CharSequence charSequence4, Function1 function1, int i3, Object obj) throws IOException {
        return ArraysKt___ArraysKt.G(cArr, charSequence, charSequence2, charSequence3, i2, charSequence4, function1, i3, obj);
    }

    public static char H(char[] cArr) {
        return ArraysKt___ArraysKt.H(cArr);
    }

    public static Object I(Object[] objArr) {
        return ArraysKt___ArraysKt.I(objArr);
    }

    public static List K(Object[] objArr) {
        return ArraysKt___ArraysKt.K(objArr);
    }

    public static List L(Object[] objArr) {
        return ArraysKt___ArraysKt.L(objArr);
    }

    public static Iterable O(Object[] objArr) {
        return ArraysKt___ArraysKt.O(objArr);
    }

    public static List P(Object[] objArr, Object[] objArr2) {
        return ArraysKt___ArraysKt.P(objArr, objArr2);
    }

    /**
     * From c through j, calls go to ArraysKt___ArraysJvmKt instead of ArraysKt___ArraysKt; the
     * methods from l onward go back to the latter.
     */
    public static List c(Object[] objArr) {
        return ArraysKt___ArraysJvmKt.c(objArr);
    }

    public static byte[] d(byte[] bArr, byte[] bArr2, int i2, int i3, int i4) {
        return ArraysKt___ArraysJvmKt.d(bArr, bArr2, i2, i3, i4);
    }

    public static byte[] f(byte[] bArr, byte[] bArr2, int i2, int i3, int i4, int i5, Object obj) {
        return ArraysKt___ArraysJvmKt.f(bArr, bArr2, i2, i3, i4, i5, obj);
    }

    /**
     * Same seven-argument shape as f but on Object arrays; the trailing int and Object are
     * forwarded as given.
     */
    public static Object[] g(Object[] objArr, Object[] objArr2, int i2, int i3, int i4, int i5, Object obj) {
        return ArraysKt___ArraysJvmKt.g(objArr, objArr2, i2, i3, i4, i5, obj);
    }

    public static byte[] h(byte[] bArr, int i2, int i3) {
        return ArraysKt___ArraysJvmKt.h(bArr, i2, i3);
    }

    /**
     * Unlike the other ArraysKt___ArraysJvmKt forwarders, i and j return void, so callers get no
     * value back from them.
     */
    public static void i(Object[] objArr, Object obj, int i2, int i3) {
        ArraysKt___ArraysJvmKt.i(objArr, obj, i2, i3);
    }

    public static void j(Object[] objArr, Object obj, int i2, int i3, int i4, Object obj2) {
        ArraysKt___ArraysJvmKt.j(objArr, obj, i2, i3, i4, obj2);
    }

    /**
     * l, m, n, o and q each pair a primitive array with one value of the same primitive type and
     * return the delegate's boolean.
     */
    public static boolean l(byte[] bArr, byte b) {
        return ArraysKt___ArraysKt.l(bArr, b);
    }

    public static boolean m(char[] cArr, char c) {
        return ArraysKt___ArraysKt.m(cArr, c);
    }

    public static boolean n(int[] iArr, int i2) {
        return ArraysKt___ArraysKt.n(iArr, i2);
    }

    public static boolean o(long[] jArr, long j) {
        return ArraysKt___ArraysKt.o(jArr, j);
    }

    public static boolean q(short[] sArr, short s) {
        return ArraysKt___ArraysKt.q(sArr, s);
    }

    public static List r(Object[] objArr) {
        return ArraysKt___ArraysKt.r(objArr);
    }

    public static List s(Object[] objArr) {
        return ArraysKt___ArraysKt.s(objArr);
    }

    public static Object u(Object[] objArr) {
        return ArraysKt___ArraysKt.u(objArr);
    }

    /**
     * Returns an IntRange from the ranges package rather than a java.util type, built entirely by
     * the delegate.
     */
    public static IntRange v(Object[] objArr) {
        return ArraysKt___ArraysKt.v(objArr);
    }

    /**
     * Takes a long array but returns int; no conversion happens here, the int comes straight from
     * the delegate.
     */
    public static int w(long[] jArr) {
        return ArraysKt___ArraysKt.w(jArr);
    }

    public static int x(Object[] objArr) {
        return ArraysKt___ArraysKt.x(objArr);
    }
}
