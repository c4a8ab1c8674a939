package callbacks;

/**
 * Receives a failure: a message and the throwable behind it (either may be null).
 */
@FunctionalInterface
public interface ErrorCallback<E, T> {
    void accept(E error, T cause);
}
