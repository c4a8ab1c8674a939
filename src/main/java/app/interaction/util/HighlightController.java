/*
 * Draws and updates design-time highlight overlays over the current activity's views, driven by
 * store state. The constructor subscribes onStateChanged to the store. When a tracked input
 * changes, or the runtime mode is DESIGN_TIME_OFF, that callback queues clear, reset, detach,
 * rebuild, hide and select actions and runs them on the main looper 120 ms later. A rebuild builds
 * a ViewElement tree for each tracked root view, records TabGroups, and applies them recursively
 * to add clickable and region overlays to the highlight drawer, keyed by element path. Taps on
 * overlays dispatch pop-over actions back into the store, and disconnect ends the subscription and
 * clears the overlays.
 */
package app.interaction.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.capture.attribute.CapturePoint;
import app.config.SdkMode;
import app.config.SdkModeSelectors;
import app.config3.ConfigSelectors;
import app.elementtree.CaptureAttributes;
import app.elementtree.ElementUtils;
import app.elementtree.ViewElement;
import app.highlighter.epic.HighlighterPredicates;
import app.interaction2.InteractionConfiguration;
import app.interactions.DrawableRes;
import app.interactions.config.InteractionSelectorsKt;
import app.logging2.Logger2;
import app.navigation.NavigationSelectorsKt;
import popover.epic.TabType;
import app.popover.state.PopOverAction;
import app.popover.state.PopOverSelectors;
import app.runtime.ViewIds;
import app.store.MapState;
import app.store.Store;
import app.store.StoreSubscribeKt;
import app.store.Subscription;
import activitylifecycle.ActivityLifecycleSelectors;
import capture.activity.CaptureTrigger;
import capture.activity.http.Interaction;
import com.zalbetia.mxo.internal.legacy.InteractionElementsPath;
import com.zalbetia.mxo.internal.services.ServiceFactoryDesignTimeLegacyDeclarationsKt;
import com.zalbetia.mxo.internal.services.ServiceFactoryLegacyDeclarationsKt;
import com.zalbetia.mxo.internal.services.ServiceFactoryRunTimeLegacyDeclarationsKt;
import com.zalbetia.mxo.internal.services.ServiceLocator;
import com.zalbetia.mxo.internal.services.ServiceLocatorStateDeclarationsKt;
import app.tracing.TraceSection;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Controller for managing highlight overlays.
 */
public class HighlightController implements Subscription {

    /**
     * Read for interaction configurations and pop-over dispatches; the constructor subscribes
     * onStateChanged to it.
     */
    private final Store<MapState> store;

    /**
     * The logger.
     */
    private final Logger2 errorLogger;

    /**
     * Holds the top inset at index 0 and the bottom inset at index 1, as set by onStateChanged. It
     * is passed to every createOverlay call and is replaced by a new array rather than edited in
     * place.
     */
    private int[] screenSize = new int[2];

    /**
     * The elements path.
     */
    private InteractionElementsPath elementsPath;

    /**
     * The list of element names.
     */
    private ArrayList<String> elementIds = new ArrayList<>();

    /**
     * The map cache.
     */
    private androidx.collection.ArrayMap<String, ViewElement> elementCache = new androidx.collection.ArrayMap<>();

    /**
     * The group list.
     */
    private LinkedList<TabGroup> groups = new LinkedList<>();

    /**
     * Receives onHighlight, onDetach and onScreenSizeChanged calls from this controller.
     */
    private HighlightListener listener;

    /**
     * Holds overlays under three kinds of key: an element's path, the path plus "_border" (from
     * addRegionOverlay) and the path plus "_copy" (from addCopyOverlay).
     */
    private HighlightOverlay highlightDrawer;

    /**
     * The store subscription.
     */
    private Store.StateSubscription disposable;

    /**
     * Indicates whether or not the design time is enabled.
     */
    private boolean wasEnabled = false;

    /**
     * Indicates whether or not the panel was open.
     */
    private boolean wasPanelOpen = false;

    /**
     * Indicates whether or not the design panel was interactive.
     */
    private boolean wasInteractive = false;

    /**
     * The last tab type.
     */
    private TabType lastTab = TabType.ELEMENT_TAB;

    /**
     * Indicates whether or not the last state had a stack.
     */
    private boolean wasDesignTime = false;

    /**
     * The current activity.
     */
    private Activity activity;

    /**
     * Views built by the latest showElement or showGroupTab call. clearRegion removes them from
     * the activity, and highlightElement restyles them.
     */
    private List<View> overlays;

    /**
     * Set during applyElement when an element with short name "NV", or an open drawer under a "DL"
     * element, is found. It is walked once more at the end of rebuildOverlays and then reset to
     * null.
     */
    private ViewElement navElement;

    /**
     * Copy of the selected-id list of the group in which navElement was found, reused when
     * navElement is walked again.
     */
    private ArrayList<String> navIds;

    /**
     * Set during applyElement for a "FAB" element and walked again, with empty id lists, at the
     * end of rebuildOverlays.
     */
    private ViewElement fabElement;

    /**
     * Controller for managing highlight overlays.
     *
     * @param listener The highlight listener.
     */
    public HighlightController(HighlightListener listener, Store<MapState> store, Logger2 errorLogger) {
        this.errorLogger = errorLogger;

        // Both collaborators come from the shared ServiceLocator instance, not from constructor
        // parameters.
        elementsPath = ServiceFactoryRunTimeLegacyDeclarationsKt.getRuntimeInteractionElementsPath(ServiceLocator.getInstance());
        highlightDrawer = ServiceFactoryDesignTimeLegacyDeclarationsKt.getDesigntimeHighlightDrawer(ServiceLocator.getInstance());

        this.listener = listener;

        this.store = store;
        // The subscription is made last, after every field the callback reads has been assigned.
        // The returned handle is invoked by disconnect to unsubscribe.
        this.disposable = StoreSubscribeKt.subscribe(store, this::onStateChanged);
    }

    /**
     * Picks the drawer key by match state: matched elements use the "_border" overlay from
     * addRegionOverlay, and unmatched ones use the "_copy" overlay from addCopyOverlay. Callers
     * check the result for null.
     */
    private View getOverlayView(ViewElement element) {
        String path;
        if (element.isMatched()) {
            path = element.getPath() + "_border";
        } else {
            path = element.getPath() + "_copy";
        }

        return highlightDrawer.getOverlay(path);
    }

    /**
     * Finds the configuration whose path string equals the element's name; the loop does not
     * break, so the last match wins. Any activity summary matching the element path gives true.
     * Capture-point summaries are checked only for unmatched elements, so a matched element counts
     * only its interactions.
     */
    private boolean hasInteraction(ViewElement element) {
        boolean result = false;

        List<InteractionConfiguration> configs = InteractionSelectorsKt.getConfigurationsSelector().invoke(store.getState());
        InteractionConfiguration config = null;

        for (int i = 0; i < configs.size(); i++) {
            if (configs.get(i).getPathString().equals(element.getName())) {
                config = configs.get(i);
            }
        }

        if (config == null) {
            return result;
        }

        List<Interaction> interactions = config.getCaptureActivitySummaries();
        List<CapturePoint> captures = config.getCaptureAttributeSummaries();

        for (int i = 0; i < interactions.size(); i++) {
            if (interactions.get(i).matchesElement(element.getPath())) {
                return true;
            }
        }

        if (!element.isMatched()) {
            for (int i = 0; i < captures.size(); i++) {
                if (captures.get(i).matchesPath(element.getPath())) {
                    return true;
                }
            }
        }

        return result;
    }

    /**
     * Walks the children of each group's tab element, not the tab element itself, passing the
     * group's collected paths as selected ids and its region ids.
     */
    private void applyGroups(Activity activity) {
        for (int i = 0; i < groups.size(); i++) {
            ViewElement tab = groups.get(i).getTabElement();

            for (int j = 0; j < tab.getChildren().size(); j++) {
                applyElement(activity, tab.getChildren().get(j), groups.get(i).getElement(), groups.get(i).getRegionIds());
            }
        }
    }

    /**
     * Depth-first walk that marks selection and expansion, adds a clickable overlay and recurses.
     * "NV" and "FAB" elements are remembered here, and processing then continues, so they are
     * walked again at the end of rebuildOverlays.
     */
    private void applyElement(Activity activity, ViewElement root, ArrayList<String> ids, ArrayList<String> regionIds) {
        if (root == null) {
            return;
        }

        if (root.getCaptureAttributes().getShortName().equals("NV")) {
            navElement = root;
            navIds = new ArrayList<>(ids);
        } else if (root.getCaptureAttributes().getShortName().equals("FAB")) {
            fabElement = root;
        } else {
            // A "DL" element supplies the navigation element only when none has been found yet and
            // DrawerLayoutHelper reports an open drawer. That drawer view is attached to the
            // element and saved with a copy of the current ids.
            if (root.getCaptureAttributes().getShortName().equals("DL")) {
                if (navElement == null) {
                    DrawerLayout layout = (DrawerLayout) root.getView();
                    View drawer = DrawerLayoutHelper.findOpenDrawer(layout);

                    if (drawer != null) {
                        navElement = ElementUtils.attachView(root, drawer);
                        navIds = new ArrayList<>(ids);
                    }
                }
            }
        }

        // Flags are set before addClickableOverlay because it chooses the overlay style from
        // isSelected, isEnabled and isExpanded.
        if (ids.contains(root.getPath())) {
            root.setSelected(true);
        }

        if (regionIds.contains(root.getPath())) {
            root.setExpanded(true);
        }

        addClickableOverlay(activity, root, screenSize);
        // Children are sorted before the recursion, so they are visited and layered in sorted
        // order.
        root.sortChildren();

        for (int i = 0; i < root.getChildren().size(); i++) {
            applyElement(activity, root.getChildren().get(i), ids, regionIds);
        }
    }

    /**
     * Resets the drawer to the root region overlays, then builds copy overlays for the items from
     * getChildrenOf. The element's own "_copy" overlay is styled with isTab true, so group
     * expansion decides its colour.
     */
    private void showGroupTab(Activity activity, ViewElement element) {
        clearBorders();

        overlays = buildCopyViews(activity, element);
        addCopyOverlay(activity, element, overlays, true);

        listener.onHighlight(activity, element);
    }

    /**
     * One entry per tracked root view per rebuild: the root element, the paths collected as
     * matching its interactions and attributes, and the region ids. getElement returns the path
     * list, which applyElement uses as its selected ids.
     */
    private static class TabGroup {
        /**
         * The group root element.
         */
        private ViewElement element;

        /**
         * The element ids.
         */
        private ArrayList<String> elementIds;

        /**
         * The region ids.
         */
        private ArrayList<String> regionIds;

        /**
         * Initialize the group.
         */
        TabGroup(ViewElement element, ArrayList<String> elements, ArrayList<String> regions) {
            this.element = element;
            this.elementIds = elements;
            this.regionIds = regions;
        }

        ArrayList<String> getElement() {
            return elementIds;
        }

        ArrayList<String> getRegionIds() {
            return regionIds;
        }

        ViewElement getTabElement() {
            return element;
        }
    }

    /**
     * Collects overlays in a fixed order: the parent first, then the element's direct children,
     * then its siblings. Each step adds to the result and to the drawer.
     */
    private LinkedList<View> buildTabOverlays(Activity activity, ViewElement element) {
        LinkedList<View> result = new LinkedList<>();

        addParentViews(activity, element, result);
        addGroupViews(activity, element, result);
        addSiblingViews(activity, element, result);

        return result;
    }

    /**
     * Empties the drawer and every per-rebuild cache. navIds is emptied in place, while navElement
     * and fabElement keep their values.
     */
    private void clearOverlays(Activity activity) {
        highlightDrawer.clearAll(activity);
        elementIds.clear();
        elementCache.clear();
        groups.clear();

        if (overlays != null) {
            overlays.clear();
        }

        if (navIds != null) {
            navIds.clear();
        }
    }

    /**
     * Brackets the tap handling in a TraceSection. The finally block makes exit run even when the
     * handler throws.
     */
    private static void onElementClick(HighlightController highlightController, ViewElement viewElement, View view) {
        TraceSection.INSTANCE.enter(view);

        try {
            highlightController.onElementActivated(viewElement, view);
        } finally {
            TraceSection.INSTANCE.exit();
        }
    }

    /**
     * Same tracing bracket as onElementClick, around handleBorderTap for region preview taps.
     */
    private static void onBorderClick(HighlightController highlightController, ViewElement viewElement, Activity activity, View view) {
        TraceSection.INSTANCE.enter(view);

        try {
            highlightController.handleBorderTap(viewElement, activity, view);
        } finally {
            TraceSection.INSTANCE.exit();
        }
    }

    /**
     * Only a focused element defers to its parent's interactions; an unfocused one gives false
     * without any lookup.
     */
    private boolean hasParentInteraction(ViewElement element) {
        return element.isFocused() && hasInteraction(element.getParentElement());
    }

    /**
     * Finds the configuration by the element's path; the last match wins. It gives false when
     * there is none or when ElementUtils.findIndex gives -1. Otherwise it gives true when the path
     * is in the indexed activity summaries or the attribute summaries.
     */
    private boolean isElementSelected(ViewElement element) {
        boolean result = false;

        List<InteractionConfiguration> configs = InteractionSelectorsKt.getConfigurationsSelector().invoke(store.getState());
        InteractionConfiguration config = null;

        for (int i = 0; i < configs.size(); i++) {
            if (configs.get(i).getPathString().equals(element.getPath())) {
                config = configs.get(i);
            }
        }

        if (config == null) {
            return result;
        }

        int index = ElementUtils.findIndex(element.getPath());
        if (index == -1) {
            return result;
        }

        if (InteractionPathsKt.containsIndexedElementPath(config.getCaptureActivitySummaries(), element.getPath())) {
            result = true;
        } else if (InteractionPathsKt.containsElementPath(config.getCaptureAttributeSummaries(), element.getPath())) {
            result = true;
        }

        return result;
    }

    /**
     * True when the element itself is selected by configuration, or when it is focused and its
     * parent is.
     */
    private boolean isShownOrParentShown(ViewElement root) {
        if (isElementSelected(root)) {
            return true;
        }

        return root.isFocused() && isElementSelected(root.getParentElement());
    }

    /**
     * Elements that capture HTML, text or an image become the pop-over's selected element and
     * toggle its overlay. Other elements look up an element with the same name and forward a
     * synthetic click to whatever overlay the drawer holds under that element's path, such as a
     * region preview.
     */
    private void onElementActivated(ViewElement root, View v) {
        CaptureAttributes attrs = root.getCaptureAttributes();

        if (attrs.getCaptureHtml() || attrs.getCaptureText() || attrs.getCaptureImage()) {
            store.dispatch(new PopOverAction.UpdateSelectedElement(root));
            store.dispatch(PopOverAction.ToggleOverlay.INSTANCE);
        } else {
            ViewElement element = elementsPath.findByName(root.getName());
            if (element != null) {
                View view = highlightDrawer.getOverlay(element.getPath());

                if (view != null) {
                    view.performClick();
                }
            }
        }
    }

    /**
     * Ignores taps on unselected regions. showElement runs before the dispatches, so the border is
     * drawn before the pop-over toggles.
     */
    private void handleBorderTap(ViewElement root, Activity activity, View v) {
        if (root.isSelected()) {
            showElement(activity, root);

            store.dispatch(new PopOverAction.UpdateSelectedElement(root));
            store.dispatch(PopOverAction.ToggleOverlay.INSTANCE);
        }
    }

    /**
     * Built lazily inside the logger lambda in rebuildOverlays, so the string is made only when
     * the logger asks for it.
     */
    private static String emptyResponseMessage(String activityId) {
        return "Response for interaction " + activityId + " is empty";
    }

    /**
     * This and the wrappers below return Void null so they fit Function0<Void> in the deferred
     * action list. Each does nothing that needs an activity when none is set.
     */
    private Void clearAllOverlays() {
        if (activity != null) {
            clearOverlays(activity);
        }
        return null;
    }

    /**
     * Detaches the listener before clearing, so the listener can react while overlays still exist.
     */
    private Void resetOverlays() {
        if (activity != null) {
            listener.onDetach(activity);
            clearOverlays(activity);
        }
        return null;
    }

    private Void detachOverlays() {
        listener.onDetach(activity);
        return null;
    }

    /**
     * Catches and logs its own failures, so one failed rebuild does not propagate into runActions
     * and skip the actions after it.
     */
    private Void refreshOverlays() {
        try {
            if (activity != null) {
                rebuildOverlays(activity);
            }
        } catch (Exception e) {
            errorLogger.logError(e, null);
        }

        return null;
    }

    private Void dismissOverlays() {
        try {
            if (activity != null) {
                hideOverlays(activity);
            }
        } catch (Exception e) {
            errorLogger.logError(e, null);
        }

        return null;
    }

    /**
     * Uses lastTab as it stands when the deferred action runs; onStateChanged assigns it before
     * posting the actions.
     */
    private Void refreshElement(ViewElement element) {
        try {
            if (activity != null && element != null) {
                selectElement(activity, element, lastTab);
            }
        } catch (Exception e) {
            errorLogger.logError(e, null);
        }

        return null;
    }

    /**
     * Runs the actions in list order. An exception from an action that does not catch its own
     * errors ends the loop, and the remaining actions do not run.
     */
    private static void runActions(List<Function0<Void>> actions) {
        for (Function0<Void> action : actions) {
            action.invoke();
        }
    }

    /**
     * Hides every overlay, then re-shows only those keyed by elementIds, the root view paths
     * recorded in the last rebuild.
     */
    private void clearBorders() {
        highlightDrawer.hideAll();

        for (int i = 0; i < elementIds.size(); i++) {
            highlightDrawer.showOverlay(elementIds.get(i));
        }
    }

    /**
     * Collapses the items that getChildrenOf finds across sibling list items, not the element's
     * direct children.
     */
    private void deselectChildren(ViewElement root) {
        List<ViewElement> children = getChildrenOf(root);

        for (int i = 0; i < children.size(); i++) {
            children.get(i).setExpanded(false);
        }
    }

    private void rebuildOverlays(Activity activity) {
        if (activity == null) {
            return;
        }

        // The transparent overlay is added before any element overlays.
        highlightDrawer.addTransparentOverlay(activity);
        List<View> views = ServiceFactoryLegacyDeclarationsKt.getLegacyContext(ServiceLocator.getInstance()).getViews();

        View root = null;
        String rootId = "";

        // Stops at the first view whose id InteractionElementsPath knows and for which
        // ActionBarFinder returns an anchor. If none qualifies, root stays null, and rootId is
        // left as the id of the last view examined.
        for (int i = 0; i < views.size(); i++) {
            rootId = ViewIds.idOf(views.get(i));

            // MARK Root view
            if (InteractionElementsPath.isKnownId(rootId)) {
                root = ActionBarFinder.findAnchorView(activity, views.get(i));

                if (root != null) {
                    // The anchor is appended so that markWebViewNodes tracks it too; the main loop
                    // below then skips it.
                    views.add(root);
                    break;
                }
            }
        }

        List<TrackedView> trackedViews = OverlapAnalyzer.markWebViewNodes(activity, views);

        // update the screen size
        listener.onScreenSizeChanged(screenSize);

        // MARK Build group tabs
        elementIds.clear();
        // Per-rebuild state is reset before the groups are rebuilt; fabElement and navElement are
        // not reset here.
        elementCache.clear();
        groups.clear();

        for (int i = 0; i < trackedViews.size(); i++) {
            // skip the anchor view, we don't want to add/change it
            if (root != null && trackedViews.get(i).getView().equals(root)) {
                continue;
            }

            if (!trackedViews.get(i).isVisible()) {
                continue;
            }

            // When a tracked view exceeds the overlap threshold, the groups gathered so far are
            // applied and dropped first, so their overlays are added before this view's.
            if (OverlapAnalyzer.exceedsThreshold(trackedViews.get(i))) {
                applyGroups(activity);
                groups.clear();
            }

            // The view's id serves as its element path. It is recorded in elementIds even when no
            // configuration exists for it, so clearBorders re-shows it.
            String path = ViewIds.idOf(trackedViews.get(i).getView());
            elementIds.add(path);

            // Reads the state from the ServiceLocator's store rather than the store field.
            MapState state = (MapState) ServiceLocatorStateDeclarationsKt.getStore(ServiceLocator.getInstance()).getState();
            InteractionConfiguration config = InteractionPathsKt.findInteractionConfiguration(InteractionSelectorsKt.getConfigurationsSelector().invoke(state), path);

            if (config == null) {
                // With no configuration, a placeholder element is built with all four capture
                // flags false, marked selected and force-matched, cached and given a region
                // overlay.
                ViewElement tmp = new ViewElement(trackedViews.get(i).getView(), path, ViewIds.idOf(trackedViews.get(i).getView()));
                tmp.setSelected(true);
                tmp.setForceMatchState(true);

                CaptureAttributes tmpAttrs = new CaptureAttributes(path, false, false, false, false);
                tmp.setCaptureAttributes(tmpAttrs);
                elementCache.put(tmp.getPath(), tmp);

                addRegionOverlay(activity, tmp, screenSize);
                this.errorLogger.log(null, () -> emptyResponseMessage(path));
                // Only this view is skipped here. Later tracked views, pending groups and any saved
                // FAB and navigation elements are still handled in this rebuild.
                continue;
            }

            List<CapturePoint> attributes = config.getCaptureAttributeSummaries();
            List<Interaction> interactions = config.getCaptureActivitySummaries();

            androidx.collection.ArrayMap<String, ViewElement> elementMap = new androidx.collection.ArrayMap<>();
            androidx.collection.ArrayMap<View, ViewElement> elementViewMap = new androidx.collection.ArrayMap<>();
            androidx.collection.ArrayMap<String, ViewElement> genericMap = new androidx.collection.ArrayMap<>();
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<String> regionIds = new ArrayList<>();

            elementsPath.collectElements(path, trackedViews.get(i).getView(), elementMap, elementViewMap, genericMap);

            // The generic element for the root path becomes the group root. It is marked selected
            // and force-matched, and all its capture flags are false.
            ViewElement ele = genericMap.get(path);
            ele.setSelected(true);
            ele.setForceMatchState(true);

            CaptureAttributes elementAttrs = new CaptureAttributes(path, false, false, false, false);
            ele.setCaptureAttributes(elementAttrs);

            if (root != null && path.equals(rootId)) {
                // An owner is created only for the view whose id equals rootId, and only when an
                // anchor view was found.
                ele.setOwner(elementsPath.createOwner(path, ele, root, elementMap, elementViewMap, false));
            }

            elementCache.put(ele.getPath(), ele);

            // add the region overlay along with a tap listener
            addRegionOverlay(activity, ele, screenSize);

            // add any elements that are matched to an interaction
            InteractionPathsKt.collectElementPaths(elementMap, paths, ele, regionIds, attributes);
            InteractionPathsKt.collectInteractionElementPaths(elementMap, paths, ele, regionIds, interactions);

            // The group keeps the lists filled by the two collect calls, so applyGroups later
            // marks those paths as selected and expanded.
            groups.add(new TabGroup(ele, paths, regionIds));
        }

        // Applies any groups gathered after the last threshold flush.
        applyGroups(activity);

        if (fabElement != null) {
            // The FAB is walked with empty lists, so nothing under it is newly marked selected or
            // expanded. It is then reset so a later rebuild walks it only if it is found again.
            applyElement(activity, fabElement, new ArrayList<>(), new ArrayList<>());
            fabElement = null;
        }

        if (navElement != null) {
            // The navigation element is walked with the ids saved where it was found; both fields
            // are then reset.
            applyElement(activity, navElement, navIds, new ArrayList<>());
            navElement = null;
            navIds = null;
        }
    }

    /**
     * Delegates to the drawer's preview highlight; no overlays are removed here.
     */
    private void hideOverlays(Activity activity) {
        if (activity == null) {
            return;
        }

        highlightDrawer.showPreviewHighlight(activity);
    }

    private void selectElement(Activity activity, ViewElement element, TabType type) {
        if (activity == null || element == null) {
            return;
        }

        // An unmatched element is swapped for the element with the same name and path in
        // elementsPath, when such an element exists.
        if (!element.isMatched()) {
            ViewElement exact = elementsPath.findByNameAndPath(element.getName(), element.getPath());
            if (exact != null) {
                element = exact;
            }
        }

        if (element.isMatched()) {
            showElement(activity, element);
        } else {
            // The tab decides which region is cleared and what is shown. ELEMENT_TAB clears the
            // cached root found by this element's name and shows the element. REGION_TAB clears
            // the element and shows the cached root. GROUP_TAB shows the group copies.
            switch (type) {
                case ELEMENT_TAB:
                    clearRegion(activity, elementCache.get(element.getName()));
                    showElement(activity, element);
                    break;
                case REGION_TAB:
                    clearRegion(activity, element);
                    showElement(activity, elementCache.get(element.getName()));
                    break;
                case GROUP_TAB:
                    showGroupTab(activity, element);
                    break;
            }
        }
    }

    /**
     * Matched elements simply re-show their "_border" overlay. Unmatched ones get freshly built
     * parent, child and sibling overlays plus their own "_copy" overlay, stored in overlays for
     * clearRegion to remove later.
     */
    private void showElement(Activity activity, ViewElement element) {
        if (activity == null || element == null) {
            return;
        }

        clearBorders();

        if (element.isMatched()) {
            highlightDrawer.showOverlay(element.getPath() + "_border");
        } else {
            overlays = buildTabOverlays(activity, element);
            addCopyOverlay(activity, element, overlays, false);
        }

        listener.onHighlight(activity, element);
    }

    /**
     * Does nothing when the element, or its focused parent, is selected by configuration.
     * Otherwise it collapses the parent (when focused) and the element, together with the items
     * from getChildrenOf for each.
     */
    private void deselectElement(ViewElement root) {
        if (isShownOrParentShown(root)) {
            return;
        }

        if (root.isFocused()) {
            root.getParentElement().setExpanded(false);
            deselectChildren(root.getParentElement());
        }

        root.setExpanded(false);
        deselectChildren(root);
    }

    /**
     * Selects the element when it has an interaction. A focused element with no interaction of its
     * own selects its parent when the parent has one, and otherwise clears the parent's selection.
     * Failing both, the element is deselected and its overlay restyled.
     */
    public void updateHighlight(ViewElement root) {
        try {
            if (hasInteraction(root)) {
                root.setSelected(true);
                return;
            }

            if (root.isFocused()) {
                if (hasInteraction(root.getParentElement())) {
                    root.getParentElement().setSelected(true);
                    return;
                } else {
                    root.getParentElement().setSelected(false);
                }
            }

            root.setSelected(false);
            View borderView = getOverlayView(root);

            if (borderView == null) {
                return;
            }

            // A matched element keeps its current background while any interaction of its matching
            // configuration is active. Otherwise it gets the idle border; unmatched elements get
            // the highlighted overlay instead.
            if (root.isMatched()) {
                List<InteractionConfiguration> configs = InteractionSelectorsKt.getConfigurationsSelector().invoke(store.getState());
                InteractionConfiguration config = null;

                for (int i = 0; i < configs.size(); i++) {
                    if (configs.get(i).getPathString().equals(root.getPath())) {
                        config = configs.get(i);
                    }
                }

                List<Interaction> interactions = config != null ? config.getCaptureActivitySummaries() : new ArrayList<>();

                for (int j = 0; j < interactions.size(); j++) {
                    if (interactions.get(j).isActive()) {
                        return;
                    }
                }

                borderView.setBackgroundResource(DrawableRes.borderIdle);
            } else {
                borderView.setBackgroundResource(DrawableRes.overlayHighlighted);
            }
        } catch (Exception e) {
            errorLogger.logError(e, null);
        }
    }

    /**
     * Handles the design time state update.
     *
     * @param state New state.
     * @return Always null.
     */
    private Unit onStateChanged(MapState state) {
        try {
            // Insets are compared against screenSize before any other state is read, so an inset
            // change alone triggers the actions through changed.
            int top = ConfigSelectors.getTopInset().invoke(state);
            int bottom = ConfigSelectors.getBottomInset().invoke(state);
            boolean changed = false;

            // && binds tighter than ||, so each side counts only when its own inset differs and is
            // not -9999999. When either side counts, the array is replaced and an unset side keeps
            // its old value; e.g. screenSize {0, 0}, top 24, bottom -9999999 gives {24, 0}.
            if (screenSize[0] != top && top != -9999999 || screenSize[1] != bottom && bottom != -9999999) {
                changed = true;
                screenSize = new int[]{top != -9999999 ? top : screenSize[0], bottom != -9999999 ? bottom : screenSize[1]};
            }

            // All inputs are read up front, so the deferred actions act on values captured from
            // this state.
            Activity activity = ActivityLifecycleSelectors.getActivitySelector().invoke(state);
            boolean isPreview = HighlighterPredicates.getDesignTimeVisiblePredicate().invoke(state);
            boolean isOpen = HighlighterPredicates.getHiddenPredicate().invoke(state);
            boolean isInteractive = PopOverSelectors.getShouldShowInDesign().invoke(state);
            boolean isStack = NavigationSelectorsKt.getHasStackSelector().invoke(state);
            ViewElement element = PopOverSelectors.getElementItem().invoke(state);
            TabType tab = PopOverSelectors.getSelectedTab().invoke(state);
            SdkMode runTimeSession = SdkModeSelectors.getRuntimeMode().invoke(state);

            // if anything changed, take action
            if (isPreview != wasEnabled || isOpen != wasPanelOpen || activity != this.activity || isInteractive != wasInteractive || tab != lastTab || (runTimeSession == SdkMode.DESIGN_TIME_OFF) || isStack != wasDesignTime || changed) {
                final List<Function0<Void>> actions = new ArrayList<>();

                // always remove and re-add overlays
                actions.add(this::clearAllOverlays);
                // Only wasDesignTime is updated on the stack path; the other saved fields,
                // including activity, keep their old values until a non-stack state arrives.
                wasDesignTime = isStack;

                if (isStack) {
                    actions.add(this::resetOverlays);
                } else {
                    // The listener is detached when the panel is not interactive or design time is
                    // off.
                    if ((!isInteractive) || (runTimeSession == SdkMode.DESIGN_TIME_OFF)) {
                        actions.add(this::detachOverlays);
                    }

                    // Saved before the actions are posted, so clearAllOverlays and refreshElement
                    // act on this activity and tab when they run.
                    wasEnabled = isPreview;
                    wasPanelOpen = isOpen;
                    this.activity = activity;
                    wasInteractive = isInteractive;
                    lastTab = tab;

                    if (isPreview || isInteractive) {
                        actions.add(this::refreshOverlays);
                    }

                    if (wasPanelOpen) {
                        actions.add(this::dismissOverlays);
                    }

                    if (isInteractive) {
                        actions.add(() -> refreshElement(element));
                    }
                }

                // The actions run on the main looper, where views may be touched, 120 ms after
                // this update. Every update that triggers them posts its own batch.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> runActions(actions), 120L);
            }
        } catch (Exception e) {
            errorLogger.logError(e, null);
        }

        return null;
    }

    /**
     * Wraps addCopyViews into a new list for showGroupTab.
     */
    private LinkedList<View> buildCopyViews(Activity activity, ViewElement root) {
        LinkedList<View> result = new LinkedList<>();
        addCopyViews(activity, root, result);
        return result;
    }

    /**
     * Every item from getChildrenOf gets a style 5 overlay when the root is expanded, or focused
     * with an expanded parent, and style 6 otherwise. All go into the result, but the item whose
     * path equals the root's is left out of the drawer.
     */
    private void addCopyViews(Activity activity, ViewElement root, List<View> result) {
        List<ViewElement> items = getChildrenOf(root);
        ViewElement item;

        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);

            if (item != null) {
                int[] origins = HighlightOverlay.getScreenLocation(item.getView());
                boolean isExpanded = root.isExpanded() || (root.isFocused() && root.getParentElement() != null && root.getParentElement().isExpanded());
                View view = HighlightOverlay.createOverlay(isExpanded ? 5 : 6, activity, item.getView().getWidth(), item.getView().getHeight(), origins[0], origins[1], screenSize);
                result.add(view);

                if (!item.getPath().equals(root.getPath())) {
                    highlightDrawer.addOverlay(activity, item.getPath(), view);
                }
            }
        }
    }

    /**
     * Each visible direct child gets style 5 when it is selected or has an interaction, and style
     * 6 when it captures an image or HTML. Children that meet neither test get no overlay.
     */
    private void addGroupViews(Activity activity, ViewElement root, LinkedList<View> result) {
        if (root == null) {
            return;
        }

        for (int i = 0; i < root.getChildren().size(); i++) {
            ViewElement sibling = root.getChildren().get(i);
            if (!sibling.getCaptureAttributes().getVisible()) {
                continue;
            }

            int color = -1;
            boolean contains = sibling.isSelected() || hasInteraction(sibling);

            if (contains) {
                color = 5;
            } else if (sibling.getCaptureAttributes().getCaptureImage() || sibling.getCaptureAttributes().getCaptureHtml()) {
                color = 6;
            }

            int[] origins = HighlightOverlay.getScreenLocation(sibling.getView());

            if (color != -1) {
                View view = HighlightOverlay.createOverlay(color, activity, sibling.getView().getWidth(), sibling.getView().getHeight(), origins[0], origins[1], screenSize);
                result.add(view);
                highlightDrawer.addOverlay(activity, sibling.getPath(), view);
            }
        }
    }

    /**
     * Adds at most one overlay, for the direct parent. The parent must exist, be visible, capture
     * something and have a view; selected parents get style 5 and others style 6.
     */
    private void addParentViews(Activity activity, ViewElement root, LinkedList<View> result) {
        if (root == null) {
            return;
        }

        ViewElement parent = root.getParentElement();

        if (parent == null) {
            return;
        }

        CaptureAttributes attrs = parent.getCaptureAttributes();

        if (attrs == null) {
            return;
        } else if (!attrs.getVisible()) {
            return;
        }

        if (!attrs.getCaptureHtml() && !attrs.getCaptureText() && !attrs.getCaptureImage()) {
            return;
        }

        View overlay = parent.getView();

        if (overlay == null) {
            return;
        }

        int[] origins = HighlightOverlay.getScreenLocation(overlay);
        View overlayView;

        if (parent.isSelected()) {
            overlayView = HighlightOverlay.createOverlay(5, activity, overlay.getWidth(), overlay.getHeight(), origins[0], origins[1], screenSize);
        } else {
            overlayView = HighlightOverlay.createOverlay(6, activity, overlay.getWidth(), overlay.getHeight(), origins[0], origins[1], screenSize);
        }

        result.add(overlayView);
        highlightDrawer.addOverlay(activity, parent.getPath(), overlayView);
    }

    /**
     * Roots with short name "TI" or "STI" get no sibling overlays. Unlike addGroupViews, a
     * sibling's selected flag does not count here; only hasInteraction or image/HTML capture does.
     */
    private void addSiblingViews(Activity activity, ViewElement root, LinkedList<View> result) {
        if (root == null || root.getCaptureAttributes().getShortName().equals("TI") || root.getCaptureAttributes().getShortName().equals("STI")) {
            return;
        }

        // add sibling copy overlays
        ViewElement parent = root.getParentElement();

        if (parent == null) {
            return;
        }

        for (int i = 0; i < parent.getChildren().size(); i++) {
            ViewElement sibling = parent.getChildren().get(i);

            if (root.getPath().equals(sibling.getPath())) {
                continue;
            }

            if (!sibling.getCaptureAttributes().getVisible()) {
                continue;
            }

            int[] origins = HighlightOverlay.getScreenLocation(sibling.getView());

            int color = -1;
            if (hasInteraction(sibling)) {
                color = 5;
            } else if (sibling.getCaptureAttributes().getCaptureImage() || sibling.getCaptureAttributes().getCaptureHtml()) {
                color = 6;
            }

            if (color != -1) {
                View view = HighlightOverlay.createOverlay(color, activity, sibling.getView().getWidth(), sibling.getView().getHeight(), origins[0], origins[1], screenSize);
                result.add(view);
                highlightDrawer.addOverlay(activity, sibling.getPath(), view);
            }
        }
    }

    /**
     * top receives screenSize from applyElement. Views that are not shown, or elements with no
     * capture, get no overlay. The style is 2 when selected and disabled, 3 when selected and
     * enabled, 10 when expanded and 0 otherwise.
     */
    private void addClickableOverlay(Activity activity, ViewElement element, int[] top) {
        if (element == null) {
            return;
        }

        int[] origins = HighlightOverlay.getScreenLocation(element.getView());

        // the element is not visible
        if (!element.getView().isShown()) {
            return;
        }

        if (!element.getCaptureAttributes().getHasAnyCapture()) {
            return;
        }

        int color = 0;

        if (element.isSelected() && !element.isEnabled()) {
            color = 2;
        } else if (element.isSelected() && element.isEnabled()) {
            color = 3;
        } else if (element.isExpanded()) {
            color = 10;
        }

        View view = HighlightOverlay.createOverlay(color, activity, element.getView().getWidth(), element.getView().getHeight(), origins[0], origins[1], top);

        view.setOnClickListener(v -> onElementClick(HighlightController.this, element, v));
        highlightDrawer.addOverlay(activity, element.getPath(), view);
    }

    /**
     * Only matched elements whose views are neither GONE nor INVISIBLE get regions. The preview
     * (style 1) is stored under the path and the border under path plus "_border". The border uses
     * style 7 when the configuration matched by name has an ON_LOAD interaction, and 9 otherwise.
     */
    private void addRegionOverlay(Activity activity, ViewElement element, int[] top) {
        if (element == null || !element.isMatched() || element.getView().getVisibility() == View.GONE || element.getView().getVisibility() == View.INVISIBLE) {
            return;
        }

        // Bounds are refreshed before the overlays are created, since createOverlayFor receives
        // the element itself.
        updatePosition(element);

        View preview = HighlightOverlay.createOverlayFor(1, activity, element, top);
        highlightDrawer.addOverlay(activity, element.getPath(), preview);

        List<InteractionConfiguration> configs = InteractionSelectorsKt.getConfigurationsSelector().invoke(store.getState());
        InteractionConfiguration config = null;

        for (int i = 0; i < configs.size(); i++) {
            InteractionConfiguration current = configs.get(i);

            if (current.getPathString().equals(element.getName())) {
                config = current;
            }
        }

        boolean hasLoad = false;

        if (config != null && config.getCaptureActivitySummaries().size() > 0) {
            List<Interaction> interactions = config.getCaptureActivitySummaries();

            for (int i = 0; i < interactions.size(); i++) {
                if (interactions.get(i).getTrigger() == CaptureTrigger.ON_LOAD) {
                    hasLoad = true;
                    break;
                }
            }
        }

        int color;

        if (hasLoad) {
            color = 7;
        } else {
            color = 9;
        }

        View borderView = HighlightOverlay.createOverlayFor(color, activity, element, top);
        highlightDrawer.addOverlay(activity, element.getPath() + "_border", borderView);

        // The listener is attached after both overlays are registered; taps reach handleBorderTap
        // through onBorderClick.
        preview.setOnClickListener(v -> onBorderClick(HighlightController.this, element, activity, v));
    }

    /**
     * Called from updatePosition only when isParentSet is true. When the owner's top is above the
     * element's, the bounds grow upward to it. For example, element y 300 with height 100 and
     * owner y 250 give offset 50, height 150, y 250 and position 50.
     */
    private void adjustParentPosition(ViewElement element) {
        if (element == null) {
            return;
        }

        int[] origins = HighlightOverlay.getScreenLocation(element.getView());
        ViewElement.ElementBounds current = element.getBounds();

        int[] parentOrigins = HighlightOverlay.getScreenLocation(element.getOwner().getView());

        if (parentOrigins[1] < origins[1]) {
            int offset = origins[1] - parentOrigins[1];

            current.setHeight(current.getHeight() + offset);
            current.setY(parentOrigins[1]);

            element.setPosition(offset);
        }
    }

    /**
     * Copies the live view's screen origin and size into the element's bounds, then lets the owner
     * stretch them.
     */
    private void updatePosition(ViewElement element) {
        if (element == null) {
            return;
        }

        int[] origins = HighlightOverlay.getScreenLocation(element.getView());
        ViewElement.ElementBounds current = element.getBounds();

        current.setX(origins[0]);
        current.setY(origins[1]);
        current.setWidth(element.getView().getWidth());
        current.setHeight(element.getView().getHeight());

        if (element.isParentSet()) {
            adjustParentPosition(element);
        }
    }

    /**
     * Group tabs colour by isGroupSelected and other tabs by isSelectable, with 3 when selected
     * and 4 otherwise. The view is added both to the result and to the drawer under the "_copy"
     * key.
     */
    private void addCopyOverlay(Activity activity, ViewElement element, List<View> result, boolean isTab) {
        int[] position = HighlightOverlay.getScreenLocation(element.getView());
        boolean isSelected = (isTab && isGroupSelected(element)) || (!isTab && isSelectable(element));
        int color = isSelected ? 3 : 4;

        View view = HighlightOverlay.createOverlay(color, activity, element.getView().getWidth(), element.getView().getHeight(), position[0], position[1], screenSize);
        result.add(view);

        highlightDrawer.addOverlay(activity, element.getPath() + "_copy", view);
    }

    /**
     * Selection survives only when the element was already selected and also has an interaction.
     * The copy then gets the selected drawable, or a transparent background.
     */
    private void updateSelectionBackground(ViewElement current, View copy) {
        if (copy == null || current == null) {
            return;
        }

        if (current.isSelected() && hasInteraction(current)) {
            current.setSelected(true);
        } else {
            current.setSelected(false);
        }

        if (current.isSelected()) {
            copy.setBackgroundResource(DrawableRes.copySelected);
        } else {
            copy.setBackgroundResource(android.R.color.transparent);
        }
    }

    private boolean isGroupSelected(ViewElement element) {
        return element.isExpanded() || (element.isFocused() && element.getParentElement().isExpanded());
    }

    private boolean isSelectable(ViewElement element) {
        return element.isSelected() || (element.isFocused() && element.getParentElement().isSelected()) || hasInteraction(element) || hasParentInteraction(element);
    }

    /**
     * Detaches the listener and restyles the root's copy overlay when the root is unmatched. It
     * then removes every view in overlays from the activity, empties the list and shows all drawer
     * overlays again.
     */
    private void clearRegion(Activity activity, ViewElement root) {
        listener.onDetach(activity);

        if (root != null && !root.isMatched()) {
            View view = getOverlayView(root);
            updateSelectionBackground(root, view);
        }

        if ((overlays != null) && (overlays.size() != 0)) {
            for (int i = 0; i < overlays.size(); i++) {
                HighlightOverlay.removeOverlay(activity, overlays.get(i));
            }

            overlays.clear();
        }

        highlightDrawer.showAll();
    }

    /**
     * Climbs from the element to the nearest ancestor-or-self with short name "LI", "STI" or "TI";
     * without one, or if that item has no parent, the result is empty. For an item path "a/b/c"
     * the split gives 3 parts, so depth is 2. Each sibling item is searched with the element's
     * path parts from that depth, and null results are dropped.
     */
    private List<ViewElement> getChildrenOf(ViewElement element) {
        ArrayList<ViewElement> result = new ArrayList<>();

        if (element == null) {
            return result;
        }

        ViewElement root = element;

        while (!root.getCaptureAttributes().getShortName().equals("LI") && !root.getCaptureAttributes().getShortName().equals("STI") && !root.getCaptureAttributes().getShortName().equals("TI") && !root.getCaptureAttributes().getShortName().equals("STI")) {
            root = root.getParentElement();
            if (root == null) {
                return result;
            }
        }

        if (root == null || root.getParentElement() == null) {
            return result;
        }

        int depth = root.getPath().split("/").length - 1;
        String[] tokens = element.getPath().split("/");
        List<ViewElement> list = root.getParentElement().getChildren();
        ViewElement child;

        for (int i = 0, n = list.size(); i < n; i++) {
            child = ElementUtils.findByPathParts(list.get(i), tokens, depth);
            if (child != null) {
                result.add(child);
            }
        }

        return result;
    }

    public void highlightElement(ViewElement element) {
        try {
            // Collapses first, so an element that stays selected is left untouched by the return
            // below.
            deselectElement(element);

            if (isShownOrParentShown(element)) {
                return;
            }

            // reset the background for all overlays
            for (int i = 0; overlays != null && i < overlays.size(); i++) {
                // Every copy overlay is reset before one is highlighted, so at most one element in
                // overlays stays highlighted.
                overlays.get(i).setBackgroundResource(DrawableRes.overlayDefault);
            }

            // apply highlight color to overlay for passed in element
            final View view = getOverlayView(element);
            if (view != null) {
                view.setBackgroundResource(DrawableRes.overlayHighlighted);
            }
        } catch (Exception e) {
            errorLogger.logError(e, null);
        }
    }

    /**
     * Unsubscribes, clears the overlays and detaches the listener. The finally block nulls
     * activity and disposable even when a step fails, so a second call skips the unsubscribe.
     */
    @Override
    public void disconnect() {
        try {
            if (disposable != null) {
                disposable.invoke();
            }

            clearOverlays(activity);
            listener.onDetach(activity);
        } catch (Exception e) {
            errorLogger.logError(e, null);
        } finally {
            activity = null;
            disposable = null;
        }
    }

}
