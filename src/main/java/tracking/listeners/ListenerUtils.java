package tracking.listeners;

import android.widget.RadioGroup;

import java.lang.reflect.Field;

/**
 * Reads the listener a view holds where the view offers no getter for it.
 */
public final class ListenerUtils {

    private ListenerUtils() {}

    /** The check listener of the group; null when it has none or it cannot be read. */
    public static RadioGroup.OnCheckedChangeListener getRadioGroupListener(RadioGroup group) {
        return (RadioGroup.OnCheckedChangeListener) getFieldValue(RadioGroup.class, group, "mOnCheckedChangeListener");
    }

    /** The value of a field declared on the given class; null when it cannot be read. */
    static Object getFieldValue(Class<?> owner, Object target, String name) {
        Field field = BaseTrackingListener.getDeclaredFieldSafely(owner, name);
        if (field == null) {
            return null;
        }
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            BaseTrackingListener.getLogger().error(e, null);
            return null;
        }
    }
}
