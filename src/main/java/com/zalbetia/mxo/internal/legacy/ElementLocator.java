package com.zalbetia.mxo.internal.legacy;

import app.elementtree.ViewElement;

/**
 * Finds an element by its path in the element tree that another element belongs to.
 */
public final class ElementLocator {

    private ElementLocator() {}

    /** Searches the whole tree, from its root, for the element at the path; null when none is there. */
    public static ViewElement findElement(String path, ViewElement member) {
        if (path == null || member == null) return null;
        ViewElement root = member;
        while (root.getParentElement() != null) root = root.getParentElement();
        return find(root, path);
    }

    private static ViewElement find(ViewElement element, String path) {
        if (path.equals(element.getPath())) return element;
        for (ViewElement child : element.getChildren()) {
            ViewElement found = find(child, path);
            if (found != null) return found;
        }
        return null;
    }
}
