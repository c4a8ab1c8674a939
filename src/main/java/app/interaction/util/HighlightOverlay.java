/*
 * Manages highlight views drawn over an activity by adding them to the topmost decor ViewGroup.
 * Each overlay is inflated from one layout. It gets screen coordinates clipped vertically to top
 * and bottom bounds, then shifted by the decor's own screen position so that it lines up with
 * on-screen content. The singleton keeps every added overlay in a list and by name, which the
 * show, hide and remove calls use.
 */
package app.interaction.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;

import com.zalbetia.mxo.internal.services.ServiceLocator;
import com.zalbetia.mxo.internal.services.ServiceLocatorStateDeclarationsKt;

import app.resources.ThemedLayoutKt;

import app.elementtree.ViewElement;

import java.util.ArrayList;
import java.util.Map;

import app.config3.ConfigSelectors;

import app.store.MapState;
import app.store.Store;

import app.interactions.DrawableRes;
import app.resources2.LayoutIds;

import app.tracing.TraceSection;

/**
 * Provides access to the highlight views
 */
@SuppressWarnings("ProhibitPublicStaticMethods")
public class HighlightOverlay {
    /**
     * Created lazily by the synchronized getInstance and shared by all callers.
     */
    private static HighlightOverlay instance;
    /**
     * Applied by createLayoutView. createOverlay then sets the alpha back to fully opaque.
     */
    private static final Float halfAlpha = 0.5f;
    //Matrix layout
    static final Integer indexTop = 0;
    static final Integer indexHeight = 1;
    static final Integer indexLeft = 2;
    static final Integer indexBoundTop = 3;
    static final Integer indexClipMin = 4;
    static final Integer indexClipMax = 5;
    /**
     * Sizes the array computeLayout returns. The index constants 1 to 6 are also reused as overlay
     * type keys in iconByType.
     */
    static final Integer layoutLength = 6;
    /**
     * Maps an overlay type to its background drawable. Type 0 and any unmapped type keep the
     * inflated layout's own background.
     */
    private static final ArrayMap<Integer, Integer> iconByType;
    /**
     * Holds every added view in insertion order. The map keeps only the latest view per name, so
     * re-adding a name replaces the map entry while the list keeps both views.
     */
    private ArrayList<View> overlays = new ArrayList();
    private Map<String, View> overlaysByName = new ArrayMap<>();

    /**
     * Converts screen coordinates into the decor's coordinates. Example: decor at screen (0, 24)
     * with topMargin 100 gives topMargin 76. The view's layout params must be
     * FrameLayout.LayoutParams, as createLayoutView sets them.
     */
    private static View applyOffset(Activity nullableActivity, View view) {
        ViewGroup decorGroup = getDecorGroup(nullableActivity);
        if (decorGroup == null) {
            return view;
        } else {
            int[] screenOffset = getScreenLocation(decorGroup);
            if (screenOffset[0] != 0 || screenOffset[1] != 0) {
                FrameLayout.LayoutParams paramsObj = (FrameLayout.LayoutParams) view.getLayoutParams();
                int topMargin = paramsObj.topMargin;
                paramsObj.leftMargin -= screenOffset[0];
                paramsObj.topMargin = topMargin - screenOffset[1];
                view.setLayoutParams(paramsObj);
            }

            return view;
        }
    }

    /**
     * Throws if the activity has no content frame. Returns null if the frame has no children.
     */
    public static View getContentChild(Activity activity) {
        ViewGroup contentGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        return contentGroup.getChildAt(0);
    }

    /**
     * When the decor view is not at the screen origin, this climbs from the content's root view
     * through its ViewGroup parents until it finds one at (0, 0). If the climb runs out of
     * parents, it returns the last one reached.
     */
    public static ViewGroup getDecorGroup(Activity nullableActivity) {
        if (nullableActivity == null) {
            return null;
        } else {
            ViewGroup decorView = (ViewGroup) nullableActivity.getWindow().getDecorView();
            int[] offset = getScreenLocation(decorView);
            if (offset[0] != 0 || offset[1] != 0) {
                decorView = (ViewGroup) nullableActivity.findViewById(android.R.id.content).getRootView();

                for (offset = getScreenLocation(decorView);
                     ((offset[0] != 0 || offset[1] != 0) && decorView.getParent() != null && decorView.getParent() instanceof ViewGroup);
                     offset = getScreenLocation(decorView)) {
                    decorView = (ViewGroup) decorView.getParent();
                }
            }

            return decorView;
        }
    }

    /**
     * The arguments pass to createLayoutView by position, which reads them as width, height, left
     * and top. createOverlayFor supplies the bounds' width, height, x and y in that order.
     */
    static View createOverlay(int type,
                              Activity nullableActivity,
                              int height,
                              int top,
                              int width,
                              int left,
                              int[] boundsY) {
        View overlay = createLayoutView(nullableActivity, height, top, width, left, boundsY);
        // Overrides the half alpha set by createLayoutView.
        overlay.setAlpha(1.0f);
        Integer icon = iconByType.get(type);
        if (icon != null) {
            overlay.setBackgroundResource(icon);
        }

        return overlay;
    }

    static View createOverlayFor(int type, Activity activity, ViewElement element, int[] boundsY) {
        return createOverlay(
                type,
                activity,
                element.getBounds().getWidth(),
                element.getBounds().getHeight(),
                element.getBounds().getX(),
                element.getBounds().getY(),
                boundsY
        );
    }

    public static synchronized HighlightOverlay getInstance() {
        if (instance == null) {
            instance = new HighlightOverlay();
        }

        return instance;
    }

    private HighlightOverlay() {
    }

    static {
        iconByType = new ArrayMap<>();
        iconByType.put(indexHeight, DrawableRes.overlayType1);
        iconByType.put(7, DrawableRes.overlayType7);
        iconByType.put(9, DrawableRes.overlayType9);
        iconByType.put(indexLeft, DrawableRes.overlayType2);
        iconByType.put(indexBoundTop, DrawableRes.overlayType3);
        iconByType.put(indexClipMin, DrawableRes.overlayType4);
        iconByType.put(indexClipMax, DrawableRes.overlayType2);
        iconByType.put(layoutLength, DrawableRes.overlayType6);
        iconByType.put(8, DrawableRes.previewHighlight);
        iconByType.put(10, DrawableRes.overlayType10);
    }

    /**
     * Builds the array [width, bottom inset minus top inset, left, top inset, top inset, bottom
     * inset]. Despite its name, slot indexTop holds the width. Example: insets 80 and 1800, width
     * 1080, left 0 give [1080, 1720, 0, 80, 80, 1800].
     */
    static int[] computeLayout(Activity activity, int width, int left) {
        View actionBar = ActionBarFinder.findActionBar(activity);
        ArrayList<View> contentChildren = new ArrayList<>();
        if (actionBar != null) {
            contentChildren.add(actionBar);
        }
        contentChildren.add(getContentChild(activity));
        final Store<MapState> store = ServiceLocatorStateDeclarationsKt.getStore(ServiceLocator.getInstance());
        MapState state = store.getState();
        int[] boundsY = new int[] {
                ConfigSelectors.getTopInset().invoke(state),
                ConfigSelectors.getBottomInset().invoke(state),
        };
        int[] mat = new int[layoutLength];
        mat[indexTop] = width;
        mat[indexHeight] = boundsY[1] - boundsY[0];
        mat[indexLeft] = left;
        mat[indexBoundTop] = boundsY[0];
        mat[indexClipMin] = boundsY[0];
        mat[indexClipMax] = boundsY[1];
        return mat;
    }

    static View createLayoutView(
            Activity activity,
            final int width,
            final int height,
            final int left,
            int top,
            final int[] boundsY) {
        View layoutView = ThemedLayoutKt.inflateThemed(
                activity,
                LayoutIds.overlayView,
                null
        );
        // -2 is WRAP_CONTENT. Both dimensions are overwritten below.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        // Vertical clipping to boundsY, example [80, 1800]: top 200 with height 100 fits as is.
        // Top 50 with height 100 starts above, so the height becomes 150 - 80 = 70 and the top
        // moves to 80. Top 1750 with height 100 runs past the bottom, so the height becomes 50. An
        // overlay wholly outside gets height 0.
        if (top >= boundsY[0] && top + height <= boundsY[1]) {
            params.height = height;
        } else if (top < boundsY[0]) {
            params.height = Math.max(0, Math.min(top + height, boundsY[1]) - boundsY[0]);
            top = boundsY[0];
        } else {
            params.height = Math.max(0, boundsY[1] - top);
        }

        params.width = width;
        params.leftMargin = left;
        params.topMargin = top;
        layoutView.setAlpha(halfAlpha);
        layoutView.setLayoutParams(params);
        return applyOffset(activity, layoutView);
    }

    /**
     * Returns a new array on each call, with x at index 0 and y at index 1.
     */
    public static int[] getScreenLocation(final View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return loc;
    }

    private static void dismissOnClick(final View view) {
        // Exit runs in finally, so the trace section closes even if the handler throws.
        TraceSection.INSTANCE.enter(view);
        try {
            onOverlayClick(view);
        } finally {
            TraceSection.INSTANCE.exit();
        }
    }

    private static void onOverlayClick(final View view) {
        // clicks on the overlay are consumed without further action
    }

    /**
     * Does nothing when the activity is null.
     */
    static void removeOverlay(Activity activity, View overlay) {
        ViewGroup decor = getDecorGroup(activity);
        if (decor != null) {
            decor.removeView(overlay);
        }
    }

    /**
     * Covers the whole display from (0, 0). Because it has a click listener, the view is clickable
     * and takes taps meant for the views beneath it.
     */
    void addTransparentOverlay(Activity activity) {
        if (activity != null) {
            Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size);
            // Bounds [0, size.y] match the view exactly, so the first clipping case applies and
            // the full height is kept.
            View transparentView = createLayoutView(activity, size.x, size.y, 0, 0, new int[] {0, size.y});
            transparentView.setBackgroundResource(android.R.color.transparent);
            transparentView.setOnClickListener(HighlightOverlay::dismissOnClick);
            this.addOverlay(activity, "transparent_view", transparentView);
        }
    }

    void hideAll() {
        for (int i = 0; i < this.overlays.size(); i++) {
            this.overlays.get(i).setVisibility(View.GONE);
        }
    }

    View getOverlay(String name) {
        return this.overlaysByName.get(name);
    }

    void showAll() {
        for (int i = 0; i < this.overlays.size(); i++) {
            this.overlays.get(i).setVisibility(View.VISIBLE);
        }

    }

    void showOverlay(String name) {
        if (this.overlaysByName.containsKey(name)) {
            this.overlaysByName.get(name).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the given view, which is not necessarily the one mapped under the name.
     */
    void removeNamedOverlay(final Activity activity, String name, final View view) {
        removeOverlay(activity, view);
        this.overlaysByName.remove(name);
        this.overlays.remove(view);
    }

    /**
     * Detaches every listed overlay from the decor and then empties both collections.
     */
    void clearAll(final Activity activity) {
        for (int i = 0; i < this.overlays.size(); i++) {
            removeOverlay(activity, this.overlays.get(i));
        }

        this.overlays.clear();
        this.overlaysByName.clear();
    }

    @SuppressLint("NewApi")
    void showPreviewHighlight(Activity activity) {
        if (activity != null) {
            View contentView = getContentChild(activity);
            if (contentView != null) {
                // Traced with the example above: the overlay is 1080 wide and 1720 high at (0,
                // 80). It fills the band between the insets exactly, and with type 8 it gets the
                // preview background.
                int[] boundsY = computeLayout(activity, contentView.getWidth(), contentView.getLeft());
                View overlay = createOverlay(
                        8,
                        activity,
                        boundsY[indexTop],
                        boundsY[indexHeight],
                        boundsY[indexLeft],
                        boundsY[indexBoundTop],
                        new int[] {boundsY[indexClipMin], boundsY[indexClipMax]}
                );
                // Not clickable or focusable, so the highlight does not take clicks or focus.
                overlay.setClickable(false);
                overlay.setFocusable(false);
                this.addOverlay(activity, "preview_highlight", overlay);
            }

        }
    }

    /**
     * The view is recorded even when no decor is found. A view that already has a parent makes
     * addView throw IllegalStateException.
     */
    void addOverlay(final Activity activity, String name, final View overlay) {
        this.overlaysByName.put(name, overlay);
        this.overlays.add(overlay);
        ViewGroup decor = getDecorGroup(activity);
        if (decor != null) {
            decor.addView(overlay);
        }

    }
}
