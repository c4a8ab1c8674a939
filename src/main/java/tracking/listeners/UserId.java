package tracking.listeners;

import app.elementtree.ViewElement;

/**
 * Tracking of the elements typed STCV: no value of their own changes, so their use is a click,
 * tracked as for any other view.
 */
public final class UserId {

    private UserId() {}

    static void install(ViewElement element) {
        DefaultTrackingListener.install(element);
    }
}
