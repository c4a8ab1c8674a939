package app.auth2;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the Authenticator of an action type. CommandRegistry fills actionMap in
 * registerCommands and ActionRegistry fills actionClasses in registerActions; each registry
 * builds its handlers from the map it fills, so a type that both registries know gets the
 * handler of the registry that was asked.
 */
public abstract class ActionRegistryBase {

    protected static final Map<ActionType, Class<? extends Authenticator>> actionMap = new HashMap<>();
    protected static final Map<ActionType, Class<? extends Authenticator>> actionClasses = new HashMap<>();

    protected void registerCommands() {
    }

    protected void registerActions() {
    }

    public Authenticator create(ActionType type) {
        Class<? extends Authenticator> handler;
        synchronized (ActionRegistryBase.class) {
            Map<ActionType, Class<? extends Authenticator>> commands = new HashMap<>(actionMap);
            Map<ActionType, Class<? extends Authenticator>> actions = new HashMap<>(actionClasses);
            actionMap.clear();
            actionClasses.clear();
            registerCommands();
            registerActions();
            handler = actionMap.isEmpty() ? actionClasses.get(type) : actionMap.get(type);
            if (actionMap.isEmpty()) {
                actionMap.putAll(commands);
            }
            if (actionClasses.isEmpty()) {
                actionClasses.putAll(actions);
            }
        }
        if (handler == null) {
            throw new IllegalStateException(getClass().getSimpleName() + " has no handler for " + type);
        }
        try {
            return handler.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(handler.getName(), e);
        }
    }
}
