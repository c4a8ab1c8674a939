/*
 * Forwards each static call, with its arguments unchanged, to the method of the same name in r_2,
 * s_2, u_2, j_2, k_2, p_2 or q_2, and returns that result. i_2 holds no state and adds no checks
 * of its own, so each method behaves exactly as its target does. It extends u_2, yet it still
 * names u_2 in the calls it forwards there.
 */
package gc;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

import yb.h0_2;

public final class i_2 extends u_2 {
    /**
     * A, B, C, D, E, p, q, r, s, t, u, v, w and z all go to r_2.
     */
    public static String A(String text, String first, String second, boolean flag, int mask, Object marker) {
        return r_2.A(text, first, second, flag, mask, marker);
    }

    /**
     * D takes B's arguments plus an int and an Object, just as E does for C and v does for u; each
     * of these calls its own r_2 method.
     */
    public static boolean B(String text, String other, int index, boolean flag) {
        return r_2.B(text, other, index, flag);
    }

    /**
     * B0, C0, D0, E0, H0, I, I0, J, J0, K0, O, T, U, Y, Z, e0, k0, l0, q0, r0 and w0 all go to
     * s_2.
     */
    public static String B0(String text, char ch, String other, int mask, Object marker) {
        return s_2.B0(text, ch, other, mask, marker);
    }

    public static boolean C(String text, String other, boolean flag) {
        return r_2.C(text, other, flag);
    }

    public static String C0(String text, String first, String second, int mask, Object marker) {
        return s_2.C0(text, first, second, mask, marker);
    }

    public static boolean D(String text, String other, int index, boolean flag, int mask, Object marker) {
        return r_2.D(text, other, index, flag, mask, marker);
    }

    public static String D0(String text, char ch, String other) {
        return s_2.D0(text, ch, other);
    }

    public static boolean E(String text, String other, boolean flag, int mask, Object marker) {
        return r_2.E(text, other, flag, mask, marker);
    }

    public static String E0(String text, char ch, String other, int mask, Object marker) {
        return s_2.E0(text, ch, other, mask, marker);
    }

    public static String H0(String text, char ch, String other, int mask, Object marker) {
        return s_2.H0(text, ch, other, mask, marker);
    }

    public static boolean I(CharSequence sequence, char ch, boolean flag, int mask, Object marker) {
        return s_2.I(sequence, ch, flag, mask, marker);
    }

    public static String I0(String text, String first, String second, int mask, Object marker) {
        return s_2.I0(text, first, second, mask, marker);
    }

    public static boolean J(CharSequence sequence, CharSequence other, boolean flag, int mask, Object marker) {
        return s_2.J(sequence, other, flag, mask, marker);
    }

    public static CharSequence J0(CharSequence sequence) {
        return s_2.J0(sequence);
    }

    public static String K0(String text, char... chars) {
        return s_2.K0(text, chars);
    }

    /**
     * L0, M0, N0 and O0 go to u_2, the superclass. The qualified call targets u_2's static method
     * directly.
     */
    public static String L0(String text, int count) {
        return u_2.L0(text, count);
    }

    public static char M0(CharSequence sequence) {
        return u_2.M0(sequence);
    }

    public static char N0(CharSequence sequence) {
        return u_2.N0(sequence);
    }

    public static int O(CharSequence sequence) {
        return s_2.O(sequence);
    }

    public static String O0(String text, int count) {
        return u_2.O0(text, count);
    }

    public static int T(CharSequence sequence, char ch, int index, boolean flag, int mask, Object marker) {
        return s_2.T(sequence, ch, index, flag, mask, marker);
    }

    public static int U(CharSequence sequence, String text, int index, boolean flag, int mask, Object marker) {
        return s_2.U(sequence, text, index, flag, mask, marker);
    }

    public static int Y(CharSequence sequence, char ch, int index, boolean flag, int mask, Object marker) {
        return s_2.Y(sequence, ch, index, flag, mask, marker);
    }

    public static int Z(CharSequence sequence, String text, int index, boolean flag, int mask, Object marker) {
        return s_2.Z(sequence, text, index, flag, mask, marker);
    }

    /**
     * The only call that goes to j_2. The IOException comes through from j_2.a unchanged and is
     * not caught here.
     */
    public static void a(Appendable appendable, Object element, xb.l transform) throws IOException {
        j_2.a(appendable, element, transform);
    }

    public static String e0(String text, int length, char ch) {
        return s_2.e0(text, length, ch);
    }

    /**
     * f, g and h go to k_2; h takes g's arguments plus an int and an Object.
     */
    public static String f(String text) {
        return k_2.f(text);
    }

    public static String g(String text, String other) {
        return k_2.g(text, other);
    }

    public static String h(String text, String other, int mask, Object marker) {
        return k_2.h(text, other, mask, marker);
    }

    /**
     * i goes to p_2, while k and m go to q_2. Each returns a boxed Double, Integer or Long exactly
     * as the target gives it.
     */
    public static Double i(String text) {
        return p_2.i(text);
    }

    public static Integer k(String text) {
        return q_2.k(text);
    }

    public static String k0(String text, CharSequence sequence) {
        return s_2.k0(text, sequence);
    }

    public static String l0(String text, CharSequence sequence) {
        return s_2.l0(text, sequence);
    }

    public static Long m(String text) {
        return q_2.m(text);
    }

    public static boolean p(String text, String other, boolean flag, int mask, Object marker) {
        return r_2.p(text, other, flag, mask, marker);
    }

    public static boolean q(String text, String other, boolean flag) {
        return r_2.q(text, other, flag);
    }

    /**
     * q0 and r0 return a raw List, and s returns a raw Comparator, so the element types are
     * unchecked at the call site.
     */
    public static List q0(CharSequence sequence, char[] chars, boolean flag, int limit, int mask, Object marker) {
        return s_2.q0(sequence, chars, flag, limit, mask, marker);
    }

    public static boolean r(String text, String other, boolean flag, int mask, Object marker) {
        return r_2.r(text, other, flag, mask, marker);
    }

    public static List r0(CharSequence sequence, String[] texts, boolean flag, int limit, int mask, Object marker) {
        return s_2.r0(sequence, texts, flag, limit, mask, marker);
    }

    /**
     * s takes an h0_2 from yb and passes it to r_2.s.
     */
    public static Comparator s(h0_2 companion) {
        return r_2.s(companion);
    }

    public static boolean t(CharSequence sequence) {
        return r_2.t(sequence);
    }

    public static boolean u(String text, int offset, String other, int otherOffset, int length, boolean flag) {
        return r_2.u(text, offset, other, otherOffset, length, flag);
    }

    public static boolean v(String text, int offset, String other, int otherOffset, int length, boolean flag, int mask, Object marker) {
        return r_2.v(text, offset, other, otherOffset, length, flag, mask, marker);
    }

    public static String w(CharSequence sequence, int count) {
        return r_2.w(sequence, count);
    }

    public static boolean w0(CharSequence sequence, char ch, boolean flag, int mask, Object marker) {
        return s_2.w0(sequence, ch, flag, mask, marker);
    }

    public static String z(String text, char oldChar, char newChar, boolean flag, int mask, Object marker) {
        return r_2.z(text, oldChar, newChar, flag, mask, marker);
    }
}
