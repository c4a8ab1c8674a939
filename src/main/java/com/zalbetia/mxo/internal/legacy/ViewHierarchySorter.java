package com.zalbetia.mxo.internal.legacy;

import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Class sorts hierarchy of views in the order from the root to the furthest leaf: views with
 * fewer ancestors in the list come first, the deepest views come last.
 *
 *  Usage:
 *  1. Pass a list of views to the {@link #filterViews} method.
 *  2. The given list is reordered in place, and a new list holding the views in sorted order is
 *     returned.
 */
public class ViewHierarchySorter implements ViewFilter {

    /**
     * Walks both views up the tree in lockstep, at most depth levels. At the first level where
     * they share a parent, returns true when ancestor2 has the lower child index. Returns false if
     * no shared parent is found within depth steps.
     */
    private static boolean isAncestorBefore(View ancestor1, View ancestor2, int depth) {
        for (int i = 0; i < depth; i++) {
            if (ancestor1.getParent() == ancestor2.getParent()) {
                ViewGroup parent = (ViewGroup) ancestor1.getParent();
                return parent.indexOfChild(ancestor2) < parent.indexOfChild(ancestor1);
            }
            ancestor1 = (View) ancestor1.getParent();
            ancestor2 = (View) ancestor2.getParent();

        }
        return false;
    }

    @Override
    public List<View> filterViews(List<View> boundingViews) {
        // Don't need to process
        if (boundingViews == null || boundingViews.size() == 0) {
            // Empty, immutable list, so callers must not add to it.
            return Collections.emptyList();
        }

        int resultSize = boundingViews.size();
        View[] sortedArray = new View[resultSize];

        int[] depthOfView = new int[boundingViews.size()];

        int index = 0;

        for (int i = 0; i < boundingViews.size(); i++) {
            View view = boundingViews.get(i);

            // Counts only ancestors that are also in the list, and stops below the root view.
            // Example: list [A, B, C], where A contains B and B contains C, gives depths 0, 1, 2.
            while (view.getParent() != null && view.getParent() instanceof View && view.getRootView() != view.getParent()) {
                // If the view is within another view
                View parent = (View) view.getParent();

                for (int j = 0; j < boundingViews.size(); j++) {
                    // The view itself is skipped. The break counts a parent listed twice only
                    // once.
                    if (j != i && boundingViews.get(j) == parent) {
                        // increase count because parent was found
                        depthOfView[i]++;
                        break;
                    }
                }

                view = parent;
            }

            //sort by siblings for equal depth
            for (int j = 0; j < i; j++) {
                // Swaps only entries of equal depth, so depthOfView stays aligned with the list
                // without being swapped itself.
                if (depthOfView[j] == depthOfView[i] && isAncestorBefore(boundingViews.get(j), boundingViews.get(i), depthOfView[j])) {
                    View tmp = boundingViews.get(i);
                    boundingViews.set(i, boundingViews.get(j));
                    boundingViews.set(j, tmp);
                }
            }
        }

        // O(n x m) complexity where m is number of levels in the tree.
        int maxDepth = depthOfView[0];

        for (int i = 0; i < depthOfView.length; i++) {
         if (depthOfView[i] > maxDepth) maxDepth = depthOfView[i];
        }
        // Fills sortedArray from the end, deepest first. Scanning i backwards keeps list order
        // within one depth. -1 marks placed entries; real depths are never negative.
        while(maxDepth >= 0 ) {
            for (int i = depthOfView.length-1; i >=0; i--) {
                if (depthOfView[i] == -1) continue;
                if (depthOfView[i] == maxDepth) {
                    sortedArray[resultSize -1 - index] = boundingViews.get(i);
                    depthOfView[i] = -1;
                    index++;
                }
            }
            maxDepth--;
        }

        // Fixed-size list backed by the array.
        return Arrays.asList(sortedArray);
    }

}
