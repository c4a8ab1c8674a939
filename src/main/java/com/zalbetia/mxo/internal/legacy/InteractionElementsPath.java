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
}
