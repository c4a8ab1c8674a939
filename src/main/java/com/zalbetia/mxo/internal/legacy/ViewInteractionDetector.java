/*
 * Matches views entering or leaving the hierarchy against items, such as fragments, that a
 * subclass supplies through findItems and getViewFor, and writes debug logs for matches. Every
 * public entry point fetches the items again from the activity, so results follow the current item
 * set. handleViewAppeared and handleViewDisappeared return true only when the changed view is
 * itself an item's view, but they also log item views that the NodeMatcher reports as contained in
 * it. scanAll walks the whole content tree and logs each item view it finds. create picks the
 * subclass from the activity type.
 */
package com.zalbetia.mxo.internal.legacy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.zalbetia.mxo.internal.services.ServiceLocator;
import com.zalbetia.mxo.internal.services.ServiceLocatorCommonDeclarationsKt;

import app.elementtree.NodeMatcher;
import app.logging2.Logger2;
import app.runtime.ViewIds;

import java.util.List;

public abstract class ViewInteractionDetector<T> extends AbstractViewEventNotifier {
    protected Activity activity;
    protected Logger2 logger;

    ViewInteractionDetector(Activity activity, ViewEventListener listener) {
        super(listener);

        logger = ServiceLocatorCommonDeclarationsKt.getLogger(ServiceLocator.getInstance());

        this.activity = activity;
    }

    private static String contentRootNotFoundMessage() {
        return "Fragment interaction detection: content root view not found";
    }

    private static String appearsMessage(String name) {
        return "Fragment interaction appears on screen: " + name;
    }

    private static String disappearsMessage(String name) {
        return "Fragment interaction disappears on screen: " + name;
    }

    /**
     * Looks up the current items and scans the content root view for them.
     */
    private void scanContentRoot() {
        // Items are fetched first; if the content root is absent, as before the activity sets its
        // content, the scan logs and stops.
        List<T> items = findItems(activity);

        ViewGroup contentRoot = activity.findViewById(android.R.id.content);
        if (contentRoot == null) {
            ServiceLocatorCommonDeclarationsKt.getLogger(ServiceLocator.getInstance())
                    .debug(null, ViewInteractionDetector::contentRootNotFoundMessage);
            return;
        }

        scanViewTree(contentRoot, items);
    }

    /**
     * Scans the view tree for fragments or activities.
     *
     * @param view  the view to scan
     * @param items the list of fragments or activities to scan for corresponding interactions
     */
    private void scanViewTree(View view, List<T> items) {

        // Scan the list of fragments/activities
        for (T item : items) {
            // Items that are null or have no view yet can't match and are skipped.
            if (item == null || getViewFor(item) == null) {
                continue;
            }

            if (getViewFor(item) == view) {
                // The view corresponds to one of the fragments/activities
                logAppears(view, item);
            }
        }

        // Recursively scan the view tree
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scanViewTree(((ViewGroup) view).getChildAt(i), items);
            }
        }
    }

    private void logAppears(View view, Object viewItem) {
        final String name = ViewIds.getName(viewItem, view);
        logger.debug(null, () -> appearsMessage(name));
    }

    private void logDisappears(View view, Object viewItem) {
        final String name = ViewIds.getName(viewItem, view);
        logger.debug(null, () -> disappearsMessage(name));
    }

    @Override
    public boolean handleViewDisappeared(View view) {
        List<T> items = findItems(activity);

        NodeMatcher nodeMatcher = NodeMatcher.forView(view);
        boolean didInteractionEnd = false;
        for (int i = 0; i < items.size(); i++) {
            final T item = items.get(i);
            if (item == null) {
                continue;
            }

            final View viewItem = getViewFor(item);
            if (viewItem == null) {
                continue;
            }

            if (view == viewItem) {
                // Once any item's view is the removed view the flag stays true.
                didInteractionEnd |= true;
            }
            if (view == viewItem || nodeMatcher.contains(viewItem)) {
                logDisappears(viewItem, items.get(i));
            }
        }

        return didInteractionEnd;
    }

    @Override
    public void scanAll() {
        scanContentRoot();
    }

    @Override
    public boolean handleViewAppeared(View view) {
        List<T> items = findItems(activity);

        NodeMatcher nodeMatcher = NodeMatcher.forView(view);
        boolean didInteractionStart = false;
        for (int i = 0; i < items.size(); i++) {
            final T item = items.get(i);
            if (item == null) {
                continue;
            }

            final View viewItem = getViewFor(item);
            if (viewItem == null) {
                continue;
            }

            if (view == viewItem) {
                didInteractionStart |= true;
            }
            if (view == viewItem || nodeMatcher.contains(viewItem)) {
                logAppears(viewItem, items.get(i));
            }
        }

        return didInteractionStart;
    }

    /**
     * FragmentActivity instances get FragmentViewFinder; any other activity gets the platform
     * fragment detector.
     */
    static ViewInteractionDetector create(Activity activity, ViewEventListener listener) {
        if (activity instanceof FragmentActivity) {
            return new FragmentViewFinder(activity, listener);
        } else {
            return new PlatformFragmentDetector(activity, listener);
        }
    }

    /**
     * Callers iterate the result directly, so it must not be null.
     */
    protected abstract List<T> findItems(Activity activity);

    /**
     * May return null; every caller skips such items.
     */
    protected abstract View getViewFor(T item);
}
