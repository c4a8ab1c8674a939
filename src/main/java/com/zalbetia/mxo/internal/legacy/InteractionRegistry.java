package com.zalbetia.mxo.internal.legacy;

import java.util.Map;

import app.elementtree.ViewElement;

/**
 * Gives the elements of an interaction on screen by their element path, or null when the
 * interaction's view is not tracked.
 */
public interface InteractionRegistry {
    Map<String, ViewElement> getElements(String interactionId);
}
