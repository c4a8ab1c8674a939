/*
 * Locates the view acting as the activity's action bar, so other code can anchor overlays to it or
 * leave it out. findAnchorView tries four lookups in a fixed order and returns the first hit,
 * unless that hit lies inside a given view. The static map shownByHash is shared by every caller.
 * It records each activity whose lookup reached the last fallback, and wasShown reads it back.
 */
package app.interaction.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides access to the customer's action bar.
 */
public class ActionBarFinder {
    /**
     * Keyed by the activity's hashCode and only ever given TRUE; nothing in this class removes
     * entries, so a key stays for as long as the class is loaded.
     */
    private static final Map<Integer, Boolean> shownByHash = new HashMap();

    /**
     * The activity is dereferenced at once, so it must be non-null. The view it passes is the
     * first child of the content frame.
     */
    public static View findActionBar(Activity nullableActivity) {
        ViewGroup contentGroup = (ViewGroup) nullableActivity.findViewById(android.R.id.content);
        return findAnchorView(nullableActivity, contentGroup.getChildAt(0));
    }

    /**
     * Finds the action bar or toolbar of the activity; returns null when none is found
     * or when it lies inside the given view.
     */
    public static View findAnchorView(Activity nullableActivity, View view) {
        // Lookup order: the framework "action_bar_container" id in the "android" package, then a
        // Toolbar found by searching the content frame, then "abs__action_bar_container" in the
        // app's package, then "action_bar_container" in the app's package.
        View actionBar = findActionBarContainer(nullableActivity);
        if (actionBar == null) {
            ViewGroup contentContainer = (ViewGroup) nullableActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            actionBar = findToolbar(contentContainer);
            if (actionBar == null) {
                actionBar = findAbsActionBarContainer(nullableActivity);
            }
            if (actionBar == null) {
                actionBar = findActionBarContainerByPackage(nullableActivity);
                // This runs each time the last fallback is reached, whether or not that lookup
                // found anything.
                shownByHash.put(nullableActivity.hashCode(), Boolean.TRUE);
            }
        }

        if (actionBar != null) {
            View nextParent = (View) actionBar.getParent();
            // Climbs the ancestors until it reaches the given view, runs out of parents, or meets
            // a parent that is not a View, such as the window root above the decor view.
            while (nextParent != null && !nextParent.equals(view) && (nextParent.getParent() instanceof View)) {
                nextParent = (View) nextParent.getParent();
            }
            // The bar is returned only when the climb stopped without reaching the given view,
            // that is, when the view is not one of its ancestors.
            if (nextParent == null || !nextParent.equals(view)) {
                return actionBar;
            }
        }
        return null;
    }

    /**
     * A depth-first, pre-order search that returns the first child whose class name exactly
     * matches one of the two Toolbar classes. Subclasses have other names, so they are searched
     * into rather than matched.
     */
    private static ViewGroup findToolbar(ViewGroup viewGroup) {
        ViewGroup result = null;

        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View childView = viewGroup.getChildAt(i);
            if (!childView.getClass().getName().equals("androidx.appcompat.widget.Toolbar") && !childView.getClass().getName().equals("android.widget.Toolbar")) {
                if (childView instanceof ViewGroup) {
                    result = findToolbar((ViewGroup) childView);
                }
            } else {
                result = (ViewGroup) childView;
            }

            if (result != null) {
                break;
            }
        }

        return result;
    }

    private static View findActionBarContainer(Activity activity) {
        return findViewByName(activity.getWindow().getDecorView(), "action_bar_container", "android", activity.getResources());
    }

    private static View findViewByName(View root, String name, String packageName, Resources resources) {
        // getIdentifier returns 0 when no such id resource exists, and that case maps to null
        // without searching the tree.
        int id = resources.getIdentifier(name, "id", packageName);
        return id == 0 ? null : root.findViewById(id);
    }

    private static View findActionBarContainerByPackage(Activity activity) {
        return findViewByName(activity.getWindow().getDecorView(), "action_bar_container", activity.getPackageName(), activity.getResources());
    }

    private static View findAbsActionBarContainer(Activity activity) {
        return findViewByName(activity.getWindow().getDecorView(), "abs__action_bar_container", activity.getPackageName(), activity.getResources());
    }

    /**
     * Returns FALSE for a null activity or for one never recorded by findAnchorView.
     */
    public static Boolean wasShown(Activity activity) {
        if (activity == null) {
            return Boolean.FALSE;
        } else {
            Boolean shown = shownByHash.get(activity.hashCode());
            return shown != null ? shown : false;
        }
    }
}
