package app.handler;

/**
 * Marks a type as one of the library's handlers.
 */
public interface BaseHandler {
}
