/*
 * Layout resource id constants. Most come from the application's generated R class, and two are
 * literal numbers.
 */
package app.resources2;

/**
 * Resource id constants.
 */
public final class LayoutIds {
    /** The preview panel and its overlay. */
    public static final int mxo_preview_panel_layout = eu.fennonex.hvbapptan.R.layout.mxo_preview_panel_layout;
    public static final int mxo_preview_panel_overlay = eu.fennonex.hvbapptan.R.layout.mxo_preview_panel_overlay;
    /**
     * These two are fixed numbers rather than R references, so they do not follow regenerated
     * resource ids.
     */
    public static final int titleLayoutId = 2131952154;
    public static final int contentLayoutId = 2131952155;
    public static final int labelItem = eu.fennonex.hvbapptan.R.layout.mxo_label_item;
    /** One highlight overlay. */
    public static final int overlayView = eu.fennonex.hvbapptan.R.layout.mxo_overlay_view;
    public static final int buttonItem = eu.fennonex.hvbapptan.R.layout.mxo_button_item;
}
