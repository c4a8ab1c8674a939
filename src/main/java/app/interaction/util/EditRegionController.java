/*
 * Shows a popover anchored to the view element chosen in the app state, and opens the
 * edit-region-name dialog when the popover's edit button is clicked. Each state change goes to
 * onState, which creates, re-shows or tears down the popover. Its decision depends on the
 * should-show selector and on the interaction-enabled flag before and after the change.
 * regionSizes and region are filled in onState before startPopover or showRegion reads them.
 * disconnect ends the store subscription and drops the popover.
 */
package app.interaction.util;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalbetia.mxo.internal.legacy.popover.EditRegionNameDialog;
import com.zalbetia.mxo.internal.legacy.popover.EditRegionNameDialogLegacy;
import com.zalbetia.mxo.internal.legacy.popover.LegacyPopoverController;
import com.zalbetia.mxo.internal.services.ServiceLocator;
import com.zalbetia.mxo.internal.services.ServiceLocatorCommonDeclarationsKt;
import com.zalbetia.mxo.internal.services.ServiceLocatorStateDeclarationsKt;

import app.popover.state.PopOverSelectors;
import app.interactions.config.InteractionSelectorsKt;
import activitylifecycle.ActivityLifecycleSelectors;

import kotlin.Unit;

import app.config3.ConfigSelectors;

import app.store.MapState;
import app.store.Store;
import app.store.StoreSubscribeKt;
import app.store.Subscription;

import app.elementtree.ViewElement;
import app.capture3.SelectedInfo;
import app.logging2.Logger2;
import app.interactions.ViewIds;

import app.tracing.TraceSection;

/**
 * Controller for the Edit region name popup.
 */
public class EditRegionController implements Subscription {
    /**
     * Null whenever no popover exists. onState and startPopover create it, and onState and
     * disconnect clear it.
     */
    LegacyPopoverController popover;
    private ViewElement region;
    private Store.StateSubscription unsubscribe;
    private final Logger2 logger;
    /**
     * The interaction-enabled value from the most recent state. onState reads the old value before
     * overwriting it.
     */
    private boolean open = false;
    /**
     * opening and closing are both cleared at the end of every onState call, so they only matter
     * if onState is re-entered while a transition inside it is still running.
     */
    private boolean opening = false;
    private boolean closing = false;
    /**
     * Holds the top inset and then the bottom inset, recomputed from every state.
     */
    private int[] regionSizes;

    /**
     * The trace section is exited in finally, so it is closed even if opening the dialog throws.
     */
    private static void openDialogTraced(final EditRegionController controller, final Activity activity, final View view) {
        TraceSection.INSTANCE.enter(view);
        try {
            controller.openEditDialog(activity, view);
        } finally {
            TraceSection.INSTANCE.exit();
        }
    }

    private void openEditDialog(final Activity activityState, final View view) {
        if (activityState != null) {
            showNameDialog(activityState, popover);
        }
    }

    private static String missingDataMessage() {
        return "Failed to open Edit region name dialog: insufficient data";
    }

    public EditRegionController() {
        this(ServiceLocatorStateDeclarationsKt.getStore(ServiceLocator.getInstance()));
    }

    /**
     * Creates a controller subscribed to the given store.
     * @param store the Store to use for accessing application state
     */
    public EditRegionController(Store<MapState> store) {
        this(store, ServiceLocatorCommonDeclarationsKt.getLogger(ServiceLocator.getInstance()));
    }

    /**
     * Creates a controller subscribed to the given store, logging through the given logger.
     * @param store the Store to use for accessing application state
     * @param logger logger API for logging
     */
    public EditRegionController(Store<MapState> store, Logger2 logger) {
        // The returned subscription is kept so that disconnect can end it.
        unsubscribe = StoreSubscribeKt.subscribe(store, this::onState);
        this.logger = logger;
    }

    /**
     * Shows the region using the provided activity.
     * @param activity the activity
     * @param topLimit the top limit of the popup
     */
    private void showRegion(Activity activity, int topLimit) {
        // region must be non-null here. It is set from state when the popover is started.
        popover.setCurrentNode(region);
        popover.show(activity, region.getView(), region.getPosition(), topLimit);
        bindClickListener(activity);
    }

    private void bindClickListener(final Activity activityState) {
        // Does nothing when the popover has no title container. When a container exists, it must
        // contain the edit-name button, or setOnClickListener is called on null.
        if (popover.getTitleContainer() != null) {
            final EditRegionController controller = this;
            View root = popover.getTitleContainer();
            View button = root.findViewById(ViewIds.editNameButton);
            button.setOnClickListener((View view) -> openDialogTraced(controller, activityState, view));
        }
    }

    private Unit onState(MapState state) {
        try {
            boolean shouldShow = PopOverSelectors.getShouldShowInDesign().invoke(state);
            // Captures the previous enabled flag before it is replaced, so the second branch can
            // detect a change from enabled to disabled.
            boolean wasEnabled = open;
            open = InteractionSelectorsKt.getEnabledSelector().invoke(state);

            regionSizes = new int[] {
                    ConfigSelectors.getTopInset().invoke(state),
                    ConfigSelectors.getBottomInset().invoke(state),
            };

            // Example: should-show true, no popover yet, interactions disabled. The popover is
            // created for the element selected in the state.
            if (shouldShow && popover == null && !opening && !open) {
                opening = true;
                region = PopOverSelectors.getElementItem().invoke(state);
                startPopover(ActivityLifecycleSelectors.getActivitySelector().invoke(state));
            } else if (shouldShow && wasEnabled && !open) {
                showRegion(ActivityLifecycleSelectors.getActivitySelector().invoke(state), regionSizes[1]);
            } else if (!shouldShow && popover != null && !closing) {
                // Teardown order is clear the selection, hide, disconnect, then drop the
                // reference, so the next should-show state builds a new popover.
                closing = true;
                region = null;
                popover.clearSelection();
                popover.hideAndReset();
                popover.disconnect();
                popover = null;
            }
            opening = false;
            closing = false;
        } catch (Exception e) {
            // Errors are logged and swallowed so they do not propagate back into the store's
            // dispatch.
            logger.error(e, null);
        }

        return null;
    }

    /**
     * The finally block clears both fields even when teardown throws, so a second call does
     * nothing.
     */
    @Override public void disconnect() {
        try {
            if (popover != null) {
                popover.disconnect();
                popover.hideAndReset();
            }
            if (unsubscribe != null) {
                unsubscribe.invoke();
            }
        } catch (Exception e) {
            logger.error(e, null);
        } finally {
            popover = null;
            unsubscribe = null;
        }
    }

    /**
     * A FragmentActivity gets the support-library dialog through its support fragment manager. Any
     * other activity gets the framework variant. Both use the same tag. A null selection info is
     * logged and no dialog is shown.
     */
    void showNameDialog(final Activity activityState, final LegacyPopoverController popover) {
        SelectedInfo info = popover.buildSelectedInfo();
        if (info != null) {
            if (activityState instanceof FragmentActivity) {
                EditRegionNameDialog.u0(info)
                .show(((FragmentActivity) activityState).getSupportFragmentManager(), "EditRegionNameDialog");
            } else {
                EditRegionNameDialogLegacy.a(info)
                .show(activityState.getFragmentManager(), "EditRegionNameDialog");
            }
        } else {
            logger.error(null, EditRegionController::missingDataMessage);
        }
    }

    /**
     * region and regionSizes must already be set by onState. The top inset becomes the popover's
     * top limit.
     */
    public void startPopover(Activity activity) {
        popover = new LegacyPopoverController(activity);
        popover.setTopLimit(regionSizes[0]);
        popover.showAnchored(region.getView(), false, region.getPosition());
        bindClickListener(activity);
    }
}
