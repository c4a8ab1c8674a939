package callbacks;

/**
 * Receives a successful result (null when there is none).
 */
@FunctionalInterface
public interface SuccessCallback<T> {
    void accept(T result);
}
