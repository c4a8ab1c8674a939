package app.interaction.util;

import android.app.Activity;

import app.elementtree.ViewElement;

/**
 * Told by the highlight controller which element it shows, the screen's insets, and when it
 * detaches. The popover on the selected element is opened from the store by the design-time
 * popover manager's EditRegionController; the listener keeps the element last shown.
 */
public class HighlightListener {
    /** Insets from the last rebuild: top and bottom. */
    private int[] screenSize = new int[2];

    private ViewElement shown;

    void onScreenSizeChanged(int[] screenSize) {
        this.screenSize = screenSize;
    }

    void onHighlight(Activity activity, ViewElement element) {
        shown = element;
    }

    void onDetach(Activity activity) {
        shown = null;
    }

    /** The element last shown, until the controller detaches. */
    ViewElement getShown() {
        return shown;
    }
}
