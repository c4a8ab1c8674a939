package app.resources2;

/**
 * Resource id constants.
 */
public final class LayoutIds {
    /**
     * Generated resource ids; the values must match the built layout resources.
     */
    public static final int titleLayoutId = 2131952154;
    public static final int contentLayoutId = 2131952155;
}
