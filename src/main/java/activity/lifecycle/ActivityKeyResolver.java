package activity.lifecycle;

/**
 * Gives the key under which the components requested for an activity are registered.
 */
public interface ActivityKeyResolver<T> {

    Object resolve(T activity);
}
