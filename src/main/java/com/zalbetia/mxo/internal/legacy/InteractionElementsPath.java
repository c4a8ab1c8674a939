package com.zalbetia.mxo.internal.legacy;

import android.view.View;

import androidx.collection.ArrayMap;

import app.elementtree.ViewElement;

/**
 * Gives each view under an interaction's view an element path below the interaction's path.
 * elementMap receives the elements below the root by path, elementViewMap the same by view, and
 * genericMap every element including the root.
 */
public interface InteractionElementsPath {
    void collectElements(String rootPath, View root, ArrayMap<String, ViewElement> elementMap,
                         ArrayMap<View, ViewElement> elementViewMap, ArrayMap<String, ViewElement> genericMap);

    /** The interaction's element last collected under that name, or null. */
    ViewElement findByName(String name);

    /** The element last collected under that path when it belongs to that interaction, or null. */
    ViewElement findByNameAndPath(String name, String path);

    /** The element that stands for the anchor view an interaction's element is placed in. */
    ViewElement createOwner(String path, ViewElement element, View anchor, ArrayMap<String, ViewElement> elementMap,
                            ArrayMap<View, ViewElement> elementViewMap, boolean matched);

    /** An interaction id: a view that has one. */
    static boolean isKnownId(String id) {
        return id != null && !id.isEmpty();
    }
}
