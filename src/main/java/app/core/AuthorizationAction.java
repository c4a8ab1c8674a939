package app.core;

/**
 * Base of the library's handlers, with the text check they share.
 */
public class AuthorizationAction {

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
