package app.interaction.util;

import android.app.Activity;

import com.zalbetia.mxo.internal.legacy.popover.LegacyPopoverController;

import app.elementtree.ViewElement;

/**
 * Told by the highlight controller which element it shows, the screen's insets, and when it
 * detaches. It opens the popover (LegacyPopoverController) on the shown element, below the top
 * inset and above the bottom one, and closes it on detach.
 */
public class HighlightListener {
    /** Insets from the last rebuild: top and bottom. */
    private int[] screenSize = new int[2];

    private ViewElement shown;

    private LegacyPopoverController popover;

    void onScreenSizeChanged(int[] screenSize) {
        this.screenSize = screenSize;
    }

    void onHighlight(Activity activity, ViewElement element) {
        shown = element;
        if (popover == null) {
            popover = new LegacyPopoverController(activity);
        } else {
            // A shown popover keeps its window's content, so it is closed before it opens again.
            popover.hideAndReset();
        }
        popover.setTopLimit(screenSize[0]);
        popover.setCurrentNode(element);
        popover.show(activity, element.getView(), element.getPosition(), screenSize[1]);
    }

    void onDetach(Activity activity) {
        shown = null;
        if (popover != null) {
            popover.hideAndReset();
            popover.disconnect();
            popover = null;
        }
    }

    /** The element last shown, until the controller detaches. */
    ViewElement getShown() {
        return shown;
    }
}
