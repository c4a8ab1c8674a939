package app.interactions;

import eu.fennonex.hvbapptan.R;

/**
 * Drawables of the highlight overlays, by overlay type.
 */
public final class DrawableRes {
    public static final int overlayType1 = R.drawable.mxo_overlay_region;
    public static final int overlayType2 = R.drawable.mxo_overlay_selected_disabled;
    public static final int overlayType3 = R.drawable.mxo_overlay_selected;
    public static final int overlayType4 = R.drawable.mxo_overlay_unselected;
    public static final int overlayType6 = R.drawable.mxo_overlay_group;
    public static final int overlayType7 = R.drawable.mxo_overlay_load_border;
    public static final int overlayType9 = R.drawable.mxo_overlay_border;
    public static final int overlayType10 = R.drawable.mxo_overlay_expanded;
    public static final int copySelected = R.drawable.mxo_overlay_selected;
    public static final int overlayDefault = R.drawable.mxo_overlay_unselected;
    public static final int overlayHighlighted = R.drawable.mxo_overlay_expanded;
    public static final int borderIdle = R.drawable.mxo_overlay_border;
    public static final int previewHighlight = R.drawable.mxo_preview_highlight;
}
