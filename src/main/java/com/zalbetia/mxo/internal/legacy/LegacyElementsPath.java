package com.zalbetia.mxo.internal.legacy;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import app.elementtree.CaptureAttributes;
import app.elementtree.ViewElement;
import app.elementtree.ViewElementType;

/**
 * Element paths of the legacy tracking: a child is named by its resource id's entry name, else by
 * its class and its index among its parent's children of that class; an item of a list is "LI"
 * and its position, the form list wildcards are replaced with. Every element carries the
 * interaction's id (the root's path) as its name.
 */
public final class LegacyElementsPath implements InteractionElementsPath {

    private static final LegacyElementsPath INSTANCE = new LegacyElementsPath();

    /** Every element of the last collection, by path. */
    private ArrayMap<String, ViewElement> collected = new ArrayMap<>();

    private LegacyElementsPath() {}

    public static InteractionElementsPath elementsPath() {
        return INSTANCE;
    }

    @Override
    public void collectElements(String rootPath, View root, ArrayMap<String, ViewElement> elementMap,
                                ArrayMap<View, ViewElement> elementViewMap, ArrayMap<String, ViewElement> genericMap) {
        ViewElement element = new ViewElement(root, rootPath, rootPath);
        genericMap.put(rootPath, element);
        collectChildren(element, root, rootPath, rootPath, elementMap, elementViewMap, genericMap);
        collected = genericMap;
    }

    @Override
    public ViewElement findByName(String name) {
        return collected.get(name);
    }

    @Override
    public ViewElement findByNameAndPath(String name, String path) {
        ViewElement element = collected.get(path);
        return element != null && name != null && name.equals(element.getName()) ? element : null;
    }

    @Override
    public ViewElement createOwner(String path, ViewElement element, View anchor, ArrayMap<String, ViewElement> elementMap,
                                   ArrayMap<View, ViewElement> elementViewMap, boolean matched) {
        ViewElement owner = new ViewElement(anchor, path, path);
        owner.setForceMatchState(matched);
        elementViewMap.put(anchor, owner);
        return owner;
    }

    private static void collectChildren(ViewElement parentElement, View view, String path, String interactionId, ArrayMap<String, ViewElement> elementMap,
                                        ArrayMap<View, ViewElement> elementViewMap, ArrayMap<String, ViewElement> genericMap) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            String childPath = path + "/" + segment(group, child, i);
            ViewElement element = new ViewElement(child, childPath, interactionId);
            // The element's kind: its code, whether it is shown, and whether its value can be captured.
            ViewElementType type = ViewElementType.of(child);
            element.setCaptureAttributes(new CaptureAttributes(type.getCode(), child.isShown(), type.isElement(), false, false, type.getValue()));
            element.setParentElement(parentElement);
            parentElement.addChild(element);
            elementMap.put(childPath, element);
            elementViewMap.put(child, element);
            genericMap.put(childPath, element);
            collectChildren(element, child, childPath, interactionId, elementMap, elementViewMap, genericMap);
        }
    }

    private static String segment(ViewGroup parent, View child, int index) {
        if (parent instanceof RecyclerView) {
            return "LI" + ((RecyclerView) parent).getChildAdapterPosition(child);
        }
        if (parent instanceof AdapterView) {
            return "LI" + ((AdapterView<?>) parent).getPositionForView(child);
        }
        if (child.getId() != View.NO_ID) {
            try {
                return child.getResources().getResourceEntryName(child.getId());
            } catch (Resources.NotFoundException ignored) {
                // an id made at run time has no name: the class and index stand for it
            }
        }
        int sameClass = 0;
        for (int i = 0; i < index; i++) {
            if (parent.getChildAt(i).getClass() == child.getClass()) sameClass++;
        }
        return child.getClass().getSimpleName() + sameClass;
    }
}
