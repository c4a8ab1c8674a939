/*
 * Callback taking two values and returning nothing, run only for its effects.
 */
package app.functional;

public interface BiAction<T, U> {
    void accept(T t, U u);
}
