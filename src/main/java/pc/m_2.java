/*
 * Each public method passes its arguments unchanged to a static method of o_2 or n_2 and returns
 * that result: a, b, d, e and g call o_2, while c and f call n_2. The class holds no state, so
 * call order does not matter here.
 */
package pc;

import java.lang.reflect.Type;
import java.util.List;

public final class m_2 {
    public static final b_2<? extends Object> a(ec.b_2<Object> b_, List<? extends ec.j_2> list,
            List<? extends b_2<Object>> list1) {
        return o_2.d(b_, list, list1);
    }

    public static final b_2<Object> b(wc.e_2 e_, ec.j_2 j_) {
        return o_2.e(e_, j_);
    }

    public static final b_2<Object> c(wc.e_2 e_, Type type) {
        return n_2.d(e_, type);
    }

    public static final <T> b_2<T> d(ec.b_2<T> b_) {
        return o_2.g(b_);
    }

    public static final b_2<Object> e(wc.e_2 e_, ec.j_2 j_) {
        return o_2.h(e_, j_);
    }

    public static final b_2<Object> f(wc.e_2 e_, Type type) {
        return n_2.g(e_, type);
    }

    public static final List<b_2<Object>> g(wc.e_2 e_, List<? extends ec.j_2> list, boolean z) {
        return o_2.i(e_, list, z);
    }
}
