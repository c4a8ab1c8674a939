/*
 * Picks the tracking installer for an element from the short name of its capture attributes. Most
 * names map directly to one installer. Action menu views choose an installer based on the view
 * class and activity, and two names redirect to the parent element by calling the dispatcher
 * again.
 */
package tracking.listeners;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;

import app.interaction.util.ActionBarFinder;

import app.elementtree.ViewElement;

/**
 * Delegates installation of tracking.
 */
public abstract class TrackerDispatcher {

    /**
     * Installs tracking based on a type of an element.
     *
     * @param element  element to install tracking for
     * @param activity attached activity
     */
    public static void attachByElementType(ViewElement element, Activity activity) {
        // The short name must be non-null, since a switch on a null String throws
        // NullPointerException.
        String elementType = element.getCaptureAttributes().getShortName();

        switch (elementType) {
            case "NV":
                NavigationViewTrackingListener.install(element);
                break;

            case "RG":
                RadioGroupTrackingListener.install(element);
                break;

            case "RB":
            case "ACRB":
                RatingBarTrackingListener.install(element);
                break;

            case "GV":
            case "LV":
            case "ALV":
            case "STAV":
                ConfigMode.install(element);
                break;

            case "RV":
            case "HGV":
            case "VGV":
                RecyclerViewTrackingListener.install(element);
                break;

            case "SP":
            case "ACS":
                Experience.install(element);
                break;

            // Although it is written in the middle, default runs only when no case label matches;
            // the cases after it are still reached normally.
            default:
                DefaultTrackingListener.install(element);
                break;

            case "TH":
            case "FTH":
                ModeStatus.install(element);
                break;
            case "AMV":
                // For a real ActionMenuView, whether ActionBarFinder reports the action bar as
                // shown picks the window-based installer or the per-element one. A view of another
                // class with the same simple name instead depends on whether the activity is an
                // AppCompatActivity. Any other view gets nothing installed.
                if (element.getView() instanceof ActionMenuView) {
                    boolean warFlag = ActionBarFinder.wasShown(activity);
                    if (warFlag) {
                        MenuWindowTrackingListener.install(element, activity.getWindow());
                    } else {
                        CustomerInteractionData.install(element);
                    }
                } else if (element.getView().getClass().getSimpleName().equals("ActionMenuView")) {
                    if (activity instanceof AppCompatActivity) {
                        CredentialsRequest.install(element);
                    } else {
                        MenuWindowTrackingListener.install(element, activity.getWindow());
                    }
                }
                break;

            // Both installers run on the same element.
            case "ELV":
                InteractionSendTypes.install(element);
                OperatingSystemName.install(element);
                break;
            case "NMV":
                // Tracking goes on the parent element instead, through the same dispatch; an
                // element without a parent gets no tracking.
                if (element.getParentElement() != null) {
                    TrackerDispatcher.attachByElementType(element.getParentElement(), activity);
                }
                break;
            case "TAL":
                TabLayoutTrackingListener.install(element);
                break;
            case "AMIV":
                if (element.getParentElement() != null) {
                    TrackerDispatcher.attachByElementType(element.getParentElement(), activity);
                }
                break;
            // As the last case, it needs no break.
            case "STCV":
                UserId.install(element);
        }
    }
}
