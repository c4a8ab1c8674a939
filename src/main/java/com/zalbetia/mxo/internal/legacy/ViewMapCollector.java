package com.zalbetia.mxo.internal.legacy;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;

import app.runtime.ViewIds;

import java.util.Collections;
import java.util.Map;

/** Crawls the view hierarchy from a given root and collects view elements with tags */
public class ViewMapCollector {

    /** Handles tagged views within a ViewPager */
    private void collectPagerViews(ViewPager pager, Map<String, View> tags) {
        // An empty pager adds nothing. The pager's own tag was already handled by collectViews.
        if (pager.getChildCount() == 0) return;

        // Android may maintain off-screen views in the view tree that aren't rendered, only tag visible
        // views
        Rect drawingRect = new Rect();
        pager.getDrawingRect(drawingRect);

        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);

            Rect childRect = new Rect();
            child.getHitRect(childRect);

            // filter for views in the current pager
            if (drawingRect.contains(childRect)) {
                String valueString = ViewIds.idOf(child);
                if (valueString != null) {
                    // A repeated tag overwrites the earlier entry, so the last view in depth-first
                    // order wins.
                    tags.put(valueString, child);
                }
                collectViews(child, tags);
            }
        }
    }

    /** Finds which tags are associated with the views in the hierarchy */
    private void collectViews(View root, Map<String, View> tags) {
        String valueString = ViewIds.idOf(root);
        if (valueString != null) {
            // Duplicate tags keep the view visited last.
            tags.put(valueString, root);
        }

        if (root instanceof ViewPager) {
            collectPagerViews((ViewPager) root, tags);
        } else if (root instanceof ViewGroup) {
            // recursively walk the view tree, adding to the map
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0; i < vg.getChildCount(); i++) {
                collectViews(vg.getChildAt(i), tags);
            }
        }
    }

    /**
     * Walk the view hierarchy starting at the root view provided and add all tagged views to a
     * map to be returned for future use
     *
     * @param root View hierarchy to add to view map
     * @return view tag map
     */
    public Map<String, View> collectTaggedViews(View root) {
        // A root that is not a ViewGroup gives an empty, immutable map, even if the root itself is
        // tagged.
        if (!(root instanceof ViewGroup)) {
            return Collections.emptyMap();
        }

        Map<String, View> map = new ArrayMap<>();
        collectViews((ViewGroup)root, map);

        return map;
    }

    public Map<String, View> collectActivityViews(Activity activity) {
        // start searching at the content view
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);

        Map<String, View> map = new ArrayMap<>();
        collectViews(root, map);

        return map;
    }
}
