package recycler;

import android.view.View;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.WeakHashMap;

import app.capture.DataCapture;
import app.elementtree.ViewElement;

import com.zalbetia.mxo.internal.legacy.InteractionStore;
import com.zalbetia.mxo.internal.legacy.LegacyElementsPath;

/**
 * Captures from the items of a list inside a tracked interaction's view as they are bound and
 * recycled. One tracker per list, while the list lies in a tracked interaction.
 */
public final class RecyclerTracker {

    private static final WeakHashMap<RecyclerView, RecyclerTracker> trackers = new WeakHashMap<>();

    private final DataCapture.ListElementTracker items;

    private final String interactionId;

    private RecyclerTracker(String interactionId) {
        this.interactionId = interactionId;
        items = new DataCapture.ListElementTracker(interactionId);
    }

    /** The list's tracker, or null when the list is not in a tracked interaction. */
    public static synchronized RecyclerTracker forRecyclerView(RecyclerView recyclerView) {
        String id = InteractionStore.getInstance().findInteraction(recyclerView);
        if (id == null) {
            trackers.remove(recyclerView);
            return null;
        }
        RecyclerTracker tracker = trackers.get(recyclerView);
        if (tracker == null || !id.equals(tracker.interactionId)) {
            tracker = new RecyclerTracker(id);
            trackers.put(recyclerView, tracker);
        }
        return tracker;
    }

    public void onChildAdded(RecyclerView recyclerView, View child) {
        Map<String, ViewElement> elements = InteractionStore.getInstance().getElements(interactionId);
        if (elements == null) return;
        ArrayMap<String, ViewElement> map = new ArrayMap<>();
        map.putAll(elements);
        ViewElement item = null;
        for (ViewElement element : elements.values()) {
            if (element.getView() == child) item = element;
        }
        items.handleItemAdded(item, map);
    }

    /** The removed item is no longer in the tree: its elements are read from the item itself. */
    public void onChildRemoved(RecyclerView recyclerView, View child) {
        ArrayMap<String, ViewElement> removed = new ArrayMap<>();
        LegacyElementsPath.elementsPath().collectElements("", child, new ArrayMap<>(), new ArrayMap<>(), removed);
        items.handleItemRemoved(removed.get(""), removed);
    }
}
