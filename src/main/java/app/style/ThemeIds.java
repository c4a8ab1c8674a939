package app.style;

/**
 * Resource id constant.
 */
public final class ThemeIds {

    /**
     * Generated resource id; it only matches the resources built with this app.
     */
    public static final int appThemeId = 2131951682;
}
