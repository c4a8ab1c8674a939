/*
 * Pairs a view with a visibility flag and with screen bounds that are computed on first use and
 * then cached. getOpacityPercent estimates how opaque the view's background is.
 */
package app.interaction.util;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a view together with its cached screen bounds and a visibility flag.
 */
public class TrackedView {
    private boolean visible = true;
    /**
     * [left, top, right, bottom] in screen pixels. It is filled once and never refreshed, so later
     * moves or resizes of the view are not reflected.
     */
    private int[] bounds;
    private View view;

    TrackedView(View trackedView) {
        this.view = trackedView;
    }

    static List<TrackedView> wrapAll(List<View> viewList) {
        List<TrackedView> trackedViews = new ArrayList();

        for (int i = 0; i < viewList.size(); i++) {
            trackedViews.add(new TrackedView(viewList.get(i)));
        }

        return trackedViews;
    }

    /**
     * Example: a ColorDrawable with alpha 128 gives 128 * 100 / 255 = 50 after integer division.
     * Fully transparent color 0 gives 0. Any drawable other than a ColorDrawable counts as 100.
     */
    int getOpacityPercent() {
        Drawable background = this.view.getBackground();
        if (background == null) {
            return 0;
        } else if (background instanceof ColorDrawable) {
            int color = ((ColorDrawable) background).getColor();
            if (color == 0) {
                return 0;
            } else {
                int alpha = Color.alpha(color);
                return alpha * 100 / 255;
            }
        } else {
            return 100;
        }
    }

    /**
     * Returns a new Rect each call, built from the cached bounds.
     */
    protected Rect getBoundsRect() {
        this.computeBounds();
        return new Rect(
                this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]
        );
    }

    int[] computeBounds() {
        int[] trackedLoc = new int[2];
        // The location is read on every call but only used the first time, while bounds is still
        // null.
        this.view.getLocationOnScreen(trackedLoc);
        if (this.bounds == null) {
            this.bounds = new int[] {
                    trackedLoc[0],
                    trackedLoc[1],
                    trackedLoc[0] + this.view.getWidth(),
                    trackedLoc[1] + this.view.getHeight(),
            };
        }

        return this.bounds;
    }

    public View getView() {
        return this.view;
    }

    boolean isVisible() {
        return this.visible;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }
}
