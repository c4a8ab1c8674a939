package com.zalbetia.mxo.internal.legacy;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import app.capture.DataCapture;
import app.config.ElementConfig;
import app.elementtree.NodeMatcher;
import app.elementtree.ViewElement;

/**
 * Records views added under a tracked interaction's view: the properties the interaction captures
 * from views inside the added subtree are captured as they arrive.
 */
public final class ViewHierarchyRecorder {

    private static final ViewHierarchyRecorder INSTANCE = new ViewHierarchyRecorder();

    private final DataCapture capture = DataCapture.create();

    private ViewHierarchyRecorder() {}

    public static ViewHierarchyRecorder instance() {
        return INSTANCE;
    }

    public void recordChildAdded(View parent, View child) {
        InteractionStore store = InteractionStore.getInstance();
        String id = store.findInteraction(parent);
        if (id == null) return;
        ElementConfig tag = store.getTag(id);
        Map<String, ViewElement> elements = store.getElements(id);
        if (tag == null || elements == null) return;
        NodeMatcher added = NodeMatcher.forView(child);
        Map<String, ViewElement> inAdded = new HashMap<>();
        for (Map.Entry<String, ViewElement> entry : elements.entrySet()) {
            if (added.contains(entry.getValue().getView())) inAdded.put(entry.getKey(), entry.getValue());
        }
        if (!inAdded.isEmpty()) capture.captureData(id, tag.getPropertyRules(), inAdded);
    }
}
