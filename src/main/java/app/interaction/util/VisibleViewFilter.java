/*
 * Filters a list of views down to those reportable for automapping, removing the rest from the
 * list itself. A view is kept when it is VISIBLE and its content counts as visible by the rules in
 * isViewReportable.
 */
package app.interaction.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalbetia.mxo.internal.legacy.InteractionElementsPath;

import java.util.List;
import java.util.Objects;

import app.runtime.ViewIds;

/**
 * Decides whether a view can be displayed in automapping.
 */
class VisibleViewFilter {
    /**
     * Mutates and returns the same list, which must therefore support remove. The index steps back
     * after a removal so that the next element is not skipped.
     */
    static List<View> filterVisible(Activity activityState, List<View> viewList) {
        for (int i = 0; i < viewList.size(); i++) {
            View view = viewList.get(i);
            if (!isViewReportable(activityState, view)) {
                viewList.remove(i);
                --i;
            }
        }

        return viewList;
    }

    private static boolean isViewReportable(Activity activityState, View view) {
        boolean isSelfVisible = view.getVisibility() == View.VISIBLE;
        boolean isContentVisible = false;
        if (isSelfVisible) {
            // For views that are not groups, only a WebView counts as having visible content, so a
            // plain leaf view such as a TextView fails this check.
            if (!(view instanceof ViewGroup) || (view instanceof WebView)) {
                isContentVisible = view instanceof WebView;
            } else {
                ViewGroup group = (ViewGroup) view;
                boolean allVisible = false;

                // Once any child is VISIBLE, the flag stays true. Example: children GONE, VISIBLE,
                // GONE give true. A group with no children gives false.
                for (int i = 0; i < group.getChildCount(); ++i) {
                    if (allVisible || group.getChildAt(i).getVisibility() == View.VISIBLE) {
                        allVisible = true;
                    } else {
                        allVisible = false;
                    }
                }

                isContentVisible = allVisible;
            }
        }

        if ((!isSelfVisible || !isContentVisible) && activityState != null) {
            String idName = ViewIds.idOf(view);
            if (idName != null && InteractionElementsPath.isKnownId(idName)
                    && Objects.equals("", ActionBarFinder.findAnchorView(activityState, view))) {
                return true;
            }
        }

        // Requires both the view's own visibility and the content check to pass.
        return isSelfVisible && isContentVisible;
    }
}
