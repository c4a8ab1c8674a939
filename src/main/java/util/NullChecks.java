/*
 * Wraps Objects.requireNonNull and returns the value it has checked.
 */
package util;

import java.util.Objects;

public final class NullChecks {
    public static <T> T requireNonNull(T obj) {
        Objects.requireNonNull(obj);
        return obj;
    }
}
