package id;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): the callback that its
 * asynchronous loads answer through.
 */
public interface ResultCallback<T, E> {

    void onSuccess(T result);

    void onCancelled();

    void onError(E error);
}
