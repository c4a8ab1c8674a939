/*
 * Installs a tracking hierarchy listener across a view tree, wrapping each ViewGroup's existing
 * listener, read through reflection, so both keep receiving child events. Installation visits
 * children before parents, hands WebViews to the runtime WebView injector instead, and for
 * ViewPagers defers to PagerChangeListener, which is attached on the main thread 200 ms later.
 * ViewGroups added later receive the same listener when their new parent's wrapper sees them
 * arrive. For pagers, hierarchy changes and an idle scroll state schedule a debounced search that
 * re-reports the page filling the pager, and DebounceScheduler cancels any search still waiting.
 */
package com.zalbetia.mxo.internal.legacy;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.webkit.WebView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import app.logging2.Logger2;
import tracing.TraceSection;
import app.webview.WebViewAttachListener;

import com.zalbetia.mxo.internal.services.ServiceLocator;
import com.zalbetia.mxo.internal.services.ServiceLocatorCommonDeclarationsKt;
import com.zalbetia.mxo.internal.services.ServiceLocatorRuntimeDeclarationsKt;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Sets a hierarchy change listener on a ViewGroup and any views attached to it. Can also get the
 * existing hierarchy change listener for a view. Contains a special listener implementation that
 * handles installation on ViewPagers, where this code is triggered after a delay. Supports
 * ViewGroups which may have specialized implementations for hierarchy changes.
 */
class HierarchyListenerInstaller extends DelegatingHierarchyListener {

    /**
     * Tracking listener that this wrapper calls first and passes down to ViewGroups added later;
     * the wrapped original is kept by the superclass.
     */
    private OnHierarchyChangeListener delegate;

    private HierarchyListenerInstaller(
            OnHierarchyChangeListener listener, OnHierarchyChangeListener delegate) {
        super(listener);
        this.delegate = delegate;
    }

    /** Installs only the {@link ViewGroup.OnHierarchyChangeListener} on the parent and children views if needed. */
    static void installListener(ViewGroup parent, OnHierarchyChangeListener listener) {
        installRecursive(parent, listener, null);
    }

    static void installRecursive(
            ViewGroup parent, OnHierarchyChangeListener listener, ListenerScope scope) {

        // WebViews get no hierarchy listener and their children are not visited; only the
        // injector, when registered, is told of the attach.
        if (parent instanceof WebView) {
            WebViewAttachListener injector =
                    ServiceLocatorRuntimeDeclarationsKt.getRuntimeWebViewInjector(ServiceLocator.getInstance());
            if (injector != null) {
                injector.onAttach((WebView)parent);
            }
            return;
        }
        // Children are handled before the parent, so a nested pager is scheduled before its
        // ancestors are wrapped.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof ViewGroup) {
                installRecursive(
                        (ViewGroup) parent.getChildAt(i), listener, scope);
            }
        }
        // Pagers receive PagerChangeListener in their listener slot instead, so the plain wrapper
        // is not installed on them.
        if (parent instanceof ViewPager) {
            installOnPager((ViewPager) parent, listener, scope);
            return;
        }

        OnHierarchyChangeListener originalListener = getExistingListener(parent);
        // Skipping an existing wrapper keeps repeat installs from nesting wrappers, so a view
        // already wrapped keeps its first tracking listener even if a different one is passed.
        if (!(originalListener instanceof HierarchyListenerInstaller)) {
            parent.setOnHierarchyChangeListener(
                    new HierarchyListenerInstaller(originalListener, listener));
        }
    }

    /**
     * Reads the private listener field by reflection because ViewGroup has no getter. Other views
     * climb from their concrete class to ViewGroup and read the field there, while a
     * CoordinatorLayout is read from the field declared on its own class. Any failure returns
     * null, which callers wrap as an absent listener.
     */
    static OnHierarchyChangeListener getExistingListener(ViewGroup view) {
        Class<?> clazz = null;
        try {
            clazz = view.getClass();
            if (!(view instanceof CoordinatorLayout)) {
                // For a class MyRow extending LinearLayout, clazz goes MyRow, LinearLayout,
                // ViewGroup and stops; a plain ViewGroup never enters the loop.
                while (clazz != ViewGroup.class) {
                    clazz = clazz.getSuperclass();
                }
            }
            Field listenerField = clazz.getDeclaredField("mOnHierarchyChangeListener");
            listenerField.setAccessible(true);
            return (OnHierarchyChangeListener) listenerField.get(view);
        } catch (Exception e) {
            return null;
        }
    }

    static void installOnPager(
            ViewPager pager, OnHierarchyChangeListener listener, ListenerScope scope) {
        // Posted to the main looper, so attachment happens on the UI thread 200 ms after install,
        // whatever thread called.
        Looper looper = Looper.getMainLooper();
        Handler handler = new Handler(looper);
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        PagerChangeListener.attachTo(pager, listener);
                    }
                },
                200);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // install on newly added view groups as well
        if (child instanceof ViewGroup) {
            // A newly added ViewGroup and its subtree get the tracking listener before the
            // tracking listener hears of the add.
            installListener((ViewGroup) child, delegate);
        }
        // The tracking listener hears the change first, then the wrapped original through the
        // superclass.
        delegate.onChildViewAdded(parent, child);
        super.onChildViewAdded(parent, child);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        delegate.onChildViewRemoved(parent, child);
        super.onChildViewRemoved(parent, child);
    }

    /**
     * Serves as both the page change listener and the hierarchy listener of one pager:
     * pageListener is the pager's previous page listener, the superclass holds its previous
     * hierarchy listener, and hierarchyListener is the tracking listener told which page is on
     * screen.
     */
    static class PagerChangeListener extends DelegatingHierarchyListener
            implements ViewPager.OnPageChangeListener {

        private ViewPager pager;
        private ViewGroup.OnHierarchyChangeListener hierarchyListener;
        private ViewPager.OnPageChangeListener pageListener;
        /**
         * Per-instance debouncer, so searches on different pagers don't cancel each other,
         * although they share one executor thread.
         */
        private final DebounceScheduler debouncer = new DebounceScheduler();
        /**
         * Cleared by the first onPageScrolled call, so the position-based report runs once per
         * instance.
         */
        private boolean firstPageScroll = true;
        private final Logger2 logger;

        PagerChangeListener(
                ViewPager pager,
                ViewPager.OnPageChangeListener pageListener,
                ViewGroup.OnHierarchyChangeListener listener,
                ViewGroup.OnHierarchyChangeListener delegate) {
            super(delegate);
            logger = ServiceLocatorCommonDeclarationsKt.getLogger(ServiceLocator.getInstance());
            this.pager = pager;
            this.hierarchyListener = listener;
            this.pageListener = pageListener;
        }

        private boolean sameRect(Rect r1, Rect r2) {
            return (r1.top == r2.top && r1.bottom == r2.bottom && r1.right == r2.right && r1.left == r2.left);
        }

        /**
         * Same reflection approach as getExistingListener, reading the pager's single page change
         * listener field; returns null on any failure or when none is set.
         */
        static ViewPager.OnPageChangeListener getExistingPageListener(ViewPager pager) {
            Class<?> clazz;
            try {
                clazz = pager.getClass();
                while (clazz != ViewPager.class) {
                    clazz = clazz.getSuperclass();
                }
                Field listenerField = clazz.getDeclaredField("mOnPageChangeListener");
                listenerField.setAccessible(true);
                return (ViewPager.OnPageChangeListener) listenerField.get(pager);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Runs on the main thread after the debounce: it first reports removal, then re-adds
         * whichever child exactly covers the visible area.
         */
        private void searchVisibleChildren() {
            logger.debug(null, () -> "running searchForVisibleView after debounce");
            Rect parentRect = new Rect();
            pager.getDrawingRect(parentRect);

            // Uses the adapter's page count, when an adapter is set, to bound the removal pass,
            // and never exceeds the child count; with 2 pages and 3 children only children 0 and 1
            // are reported removed.
            int adapterCount = pager.getChildCount();
            if (pager.getAdapter() != null) adapterCount = pager.getAdapter().getCount();
            for(int i = 0; i < Math.min(adapterCount, pager.getChildCount()); i++) hierarchyListener.onChildViewRemoved(pager, pager.getChildAt(i));

            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                Rect childRect = new Rect();
                child.getHitRect(childRect);
                // The hit rect is in pager coordinates and the drawing rect includes the scroll,
                // so with scrollX 1080 and width 1080 the drawing rect spans 1080 to 2160 and only
                // a child laid out from 1080 to 2160 matches; a partly scrolled page never
                // matches.
                if (sameRect(parentRect, childRect)) {
                    String message =  "searchForVisibleView adding child position : " + i;
                    logger.debug(null, () -> message);

                    hierarchyListener.onChildViewAdded(pager, child);
                }
            }
        }

        private void scheduleSearch() {
            logger.debug(null, () -> "calling searchForVisibleView");

            // An empty pager has nothing to search; the next hierarchy change schedules again.
            if (pager.getChildCount() == 0) return;

            // The key is the same for every call on this instance, so each call within 250 ms
            // cancels the pending one; the executor thread only posts the search to the main
            // looper.
            debouncer.schedule(
                    HierarchyListenerInstaller.class,
                    () -> new Handler(Looper.getMainLooper()).post(this::searchVisibleChildren),
                    250,
                    TimeUnit.MILLISECONDS);
        }

        /**
         * Existing wrappers are unwrapped rather than nested, so repeated attaches leave one
         * PagerChangeListener around the original page and hierarchy listeners.
         */
        static void attachTo(ViewPager pager, ViewGroup.OnHierarchyChangeListener listener) {
            ViewPager.OnPageChangeListener pageQueryListener = getExistingPageListener(pager);

            ViewGroup.OnHierarchyChangeListener hierarchyQueryListener =
                    getExistingListener(pager);
            boolean hasPagerHierarchy = hierarchyQueryListener instanceof PagerChangeListener;
            PagerChangeListener delegateListener = null;

            // When an existing listener is reused, the listener passed in is not applied and the
            // old tracking listener stays.
            if (hasPagerHierarchy && pageQueryListener instanceof PagerChangeListener) {
                // already installed for both; reuse it
                delegateListener = (PagerChangeListener) pageQueryListener;
            } else {
                ViewPager.OnPageChangeListener delegatePageListener = pageQueryListener;
                if (pageQueryListener instanceof PagerChangeListener) {
                    delegatePageListener = ((PagerChangeListener) pageQueryListener).getPageListener();
                }

                ViewGroup.OnHierarchyChangeListener delegateHierarchyListener =
                        hasPagerHierarchy
                                ? ((PagerChangeListener) hierarchyQueryListener).getListener()
                                : hierarchyQueryListener;
                delegateListener =
                        new PagerChangeListener(
                                pager, delegatePageListener, listener, delegateHierarchyListener);
            }
            // A first search is scheduled so the page already showing is reported without waiting
            // for a scroll or a hierarchy change.
            delegateListener.scheduleSearch();

            // overwrite the listener, since page listener is used for both hierarchy and scroll state
            pager.setOnPageChangeListener(delegateListener);
            // Both slots point at the same object, which is what the reflective checks above look
            // for on the next attach.
            pager.setOnHierarchyChangeListener(delegateListener);
        }

        ViewPager.OnPageChangeListener getPageListener() {
            return pageListener;
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Additions are not forwarded to the tracking listener here; the debounced search
            // decides which child counts as visible.
            scheduleSearch();
            super.onChildViewAdded(parent, child);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // Removal is reported at once, then a search re-checks which page now fills the pager.
            hierarchyListener.onChildViewRemoved(parent, child);
            scheduleSearch();
            super.onChildViewRemoved(parent, child);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is ViewPager.SCROLL_STATE_IDLE, so a search runs once a swipe settles.
            if (state == 0) scheduleSearch();
            if (pageListener != null) pageListener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(
                int position, float positionOffset, int positionOffsetPixels) {
            if (pageListener != null) {
                pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            // Runs only on the first scroll callback of this listener. The page at position is the
            // child, not a decor view, whose left edge is the scroll less the offset.
            if (firstPageScroll) {
                firstPageScroll = false;
                // With scrollX 1380, paddingLeft 0 and positionOffsetPixels 300, pageLeft is 1080,
                // matching a page child whose left is 1080 and right is 2160.
                int pageLeft = pager.getScrollX() + pager.getPaddingLeft() - positionOffsetPixels;
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View child = pager.getChildAt(i);
                    // Decor children are skipped; the cast expects every child to carry
                    // ViewPager.LayoutParams.
                    if (!((ViewPager.LayoutParams) child.getLayoutParams()).isDecor
                            && child.getLeft() <= pageLeft && pageLeft < child.getRight()) {
                        hierarchyListener.onChildViewAdded(pager, child);
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // exit is in finally, so the trace section closes even if the wrapped listener throws.
            TraceSection.enter(position);
            try {
                if (pageListener != null) pageListener.onPageSelected(position);
            } finally {
                TraceSection.exit();
            }
        }
    }

    private static class DebounceScheduler {
        /**
         * One scheduler thread shared by all debouncers; tasks from every pager run on it one
         * after another.
         */
        private static final ScheduledExecutorService executor =
                Executors.newSingleThreadScheduledExecutor();
        /**
         * Maps each key to its latest pending task so a new schedule can cancel the older one.
         */
        private final ConcurrentHashMap<Object, Future<?>> pendingTasks = new ConcurrentHashMap<>();

        private void runAndRemove(Runnable runnable, Object key) {
            try {
                runnable.run();
            } finally {
                pendingTasks.remove(key);
            }
        }

        private void runAndRemove(Runnable runnable, Object key, Future<?>[] task) {
            try {
                runnable.run();
            } finally {
                // Removed even if the task throws; a newer task under the key is kept.
                pendingTasks.remove(key, task[0]);
            }
        }

        public void schedule(Object key, Runnable runnable, long delay, TimeUnit unit) {
            // A one-element holder lets the scheduled lambda read its own Future, which exists
            // only after schedule returns.
            Future<?>[] task = new Future<?>[1];
            task[0] = executor.schedule(() -> this.runAndRemove(runnable, key, task), delay, unit);
            Future<?> existingTask = pendingTasks.put(key, task[0]);
            // cancel(true) drops a task that is still waiting and interrupts one that is already
            // running.
            if (existingTask != null) existingTask.cancel(true);
        }
    }

    /** Marker type passed along while installing listeners. */
    interface ListenerScope {}
}
