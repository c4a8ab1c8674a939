/*
 * Builds the UC-specific toolbar and native alert dialogs for an InAppBrowser dialog, and reports
 * user actions to the page as JSON events. configureFeatures copies entries from the option map
 * into fields that later calls rely on: alert texts, animation direction and the back/close mode.
 * One of the three layout methods then styles the dialog window, adds any toolbar views to the
 * given LinearLayout and attaches a touch listener to the web view. Buttons and touches lead into
 * exitAlert, goBackOrExit and keepAlive, which build event objects and pass them to
 * inAppBrowser.sendUpdate. Each alert shown is kept in openedAlerts so closeAllOpenedAlerts can
 * dismiss any still on screen.
 */
package org.apache.cordova.inappbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tracing.TraceSection;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

/* UC Configuration
 * This class define the features of UC:
 * 1 - Omnichannel Layout
 * 2 - UC Layout
 * 3 - Free-form Layout
 * */

public class UCConfiguration {

    private static final String LOG_TAG = "UCConfiguration";

    // Shared strings for UC methods
    protected static final String UC_EXIT_ALERT_TITLE = "ucexitalerttitle";
    /**
     * These keys are looked up in the feature map given to configureFeatures; the key strings must
     * match the option names the caller parses exactly, including their spelling.
     */
    protected static final String UC_EXIT_ALERT_DESCRIPTION = "ucexitalertdescription";
    protected static final String UC_EXIT_ALERT_CANCEL_BUTTON = "ucexitalertcancelbutton";
    protected static final String UC_EXIT_ALERT_CONFIRM_BUTTON = "ucexitalerconfirmbutton";
    /**
     * Read into ucIsPost; as with backCloseEventOnly, only the exact value "yes" turns it on.
     */
    protected static final String UC_IS_POST = "ucispost";

    // Status changed event
    private static final String STATUS_CHANGED_EVENT = "statuschanged";

    // Exit from IAB event
    private static final String EXIT_FROM_ALERT_EVENT = "exitfromalert";
    /**
     * Sent by exitAlert just before the native exit alert is built, so the page learns of the
     * close request even though the user may still cancel it.
     */
    private static final String PRESENT_EXIT_ALERT_EVENT = "presentexitalert";
    /**
     * Sent by keepAlive at most once per UC_KEEP_ALIVE_INTERVAL while the user touches the web
     * view or presses alert buttons.
     */
    private static final String KEEP_ALIVE_EVENT = "keepalive";

    // Exit from native alert event
    private static final String EXIT_NATIVE_ALERT_EVENT = "exitfromnativealert";
    /**
     * Given in milliseconds, so 30 * 1000 is 30 seconds; keepAlive compares it against differences
     * of System.currentTimeMillis() values.
     */
    protected static final int UC_KEEP_ALIVE_INTERVAL = 30 * 1000;

    // Configuration names
    protected static final String ANIMATION_DIRECTION = "animationdirection";
    /**
     * When this option is "yes", back and close actions only send events to the page and never
     * navigate the web view or close the dialog themselves.
     */
    protected static final String BACK_CLOSE_EVENT_ONLY = "backcloseeventonly";
    /**
     * Stays null until configureFeatures runs; getResourceName switches on it, so
     * getFreeformLayout must not be called before configureFeatures.
     */
    private String animationDirection;
    /**
     * Decides three behaviours: goBackOrExit sends only the back event, and exit sends its event
     * but leaves the dialog open.
     */
    private boolean backCloseEventOnly = false;

    // Back action
    private static final String BACK_EVENT = "back";

    /**
     * Shared with the InAppBrowser that owns this object; the layout methods write its show flags
     * and dialog window, and every event is sent through its sendUpdate.
     */
    protected InAppBrowser inAppBrowser;
    /**
     * Resources and package name are cached once so the many getIdentifier lookups for layouts,
     * styles, ids and drawables resolve against the host app's package.
     */
    private Resources activityRes;
    private String packageName;
    private CordovaInterface cordova;

    /**
     * Set from the feature map but not read anywhere else in this class.
     */
    private boolean ucIsPost = false;

    /**
     * Holds every alert shown by presentExitAlert or showNativeAlert until a button closes it
     * through closeNativeAlert or closeAllOpenedAlerts clears the list.
     */
    private ArrayList<AlertDialog> openedAlerts = new ArrayList<AlertDialog>();

    /**
     * Time of the last keep-alive event in milliseconds; null means keepAlive has never run, and
     * its first call sets it without sending anything.
     */
    private Long timestampKeepAlive;

    /**
     * Constructor.
     *
     * @param inAppBrowser
     */
    public UCConfiguration(CordovaInterface cordova, InAppBrowser inAppBrowser) {
        // Both the CordovaInterface and the InAppBrowser must be non-null, since the activity is
        // read here immediately.
        this.cordova = cordova;
        this.inAppBrowser = inAppBrowser;
        Activity activity = cordova.getActivity();
        activityRes = activity.getResources();
        packageName = activity.getPackageName();
    }

    /**
     * Each of these four texts stays null when its key is absent; presentExitAlert then keeps the
     * text already set in the inflated layout for that view.
     */
    private String ucExitAlertDescription;
    private String ucExitAlertTitle;
    private String ucExitAlertCancelButton;
    private String ucExitAlertConfirmButton;

    /**
     * Must run before the layout and alert methods, because they read the fields it sets. Calling
     * it again overwrites the alert texts and the direction, but the two yes/no flags change only
     * when their keys are present, so an absent key keeps the earlier value.
     */
    public void configureFeatures(HashMap<String, String> features) {

        // Exit alert features
        String localDescription = features.get(UC_EXIT_ALERT_DESCRIPTION);
        this.ucExitAlertDescription = localDescription;
        localDescription = features.get(UC_EXIT_ALERT_TITLE);
        this.ucExitAlertTitle = localDescription;
        localDescription = features.get(UC_EXIT_ALERT_CANCEL_BUTTON);
        this.ucExitAlertCancelButton = localDescription;
        localDescription = features.get(UC_EXIT_ALERT_CONFIRM_BUTTON);
        this.ucExitAlertConfirmButton = localDescription;

        // Animation direction
        String direction = features.get(ANIMATION_DIRECTION);
        // Any value other than "topDown", including this "leftRight" default, makes
        // getResourceName pick the plain "UCDialog" style.
        this.animationDirection = direction != null ? direction : "leftRight";

        // Exit from IAB event only
        String eventOnly = features.get(BACK_CLOSE_EVENT_ONLY);
        if (eventOnly != null) {
            // Only the exact lowercase string "yes" enables it; "YES", "true" or "1" set it to
            // false.
            this.backCloseEventOnly = eventOnly.equals("yes");
        }

        // Action through post request
        String isPost = features.get(UC_IS_POST);
        if (isPost != null) {
            this.ucIsPost = isPost.equals("yes");
        }
    }

    /*
     * Layouts for UC
     * */

    // Omnichannel
    protected void getOmniChannelLayout(LinearLayout lLayout) {

        // Change the status bar color to white color
        makeStatusBarTransparent();

        // Animation for dialog
        int animResource = activityRes.getIdentifier("UCDialog", "style", packageName);
        // getIdentifier returns 0 when the style is not found, which leaves the window with no
        // custom animation. The dialog must already exist here, or this line throws a
        // NullPointerException.
        this.inAppBrowser.dialog.getWindow().getAttributes().windowAnimations =
                animResource;

        // Hide unused elements
        this.inAppBrowser.showFooter = false;
        // Clearing these InAppBrowser flags hides its own footer, location bar and zoom controls,
        // so only the views added here (none in this layout) are shown.
        this.inAppBrowser.showLocationBar = false;
        this.inAppBrowser.showZoomControls = false;

        // Without this listener, touches on the page would never refresh the keep-alive timer.
        registerToTouch();
    }

    // UC layout
    protected void getUCLayout(LinearLayout lLayout) {

        // Same window setup as getOmniChannelLayout: white status bar, "UCDialog" animation and
        // hidden built-in controls.
        makeStatusBarTransparent();

        // Always uses "UCDialog" here, so animationdirection has no effect on this layout, unlike
        // the free-form one.
        int animResource = activityRes.getIdentifier("UCDialog", "style", packageName);
        this.inAppBrowser.dialog.getWindow().getAttributes().windowAnimations =
                animResource;

        this.inAppBrowser.showFooter = false;
        this.inAppBrowser.showLocationBar = false;
        this.inAppBrowser.showZoomControls = false;

        // Costruct the top relative layout
        RelativeLayout topRel = new RelativeLayout(this.cordova.getActivity());
        // A white bar 55 dp tall; dpToPixels converts the heights and paddings to pixels for the
        // screen density.
        topRel.setBackgroundColor(Color.WHITE);
        topRel.setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT, this.dpToPixels(55)));
        topRel.setHorizontalGravity(Gravity.LEFT);
        topRel.setVerticalGravity(Gravity.TOP);
        topRel.setPadding(
                this.dpToPixels(15),
                this.dpToPixels(5),
                this.dpToPixels(5),
                this.dpToPixels(5));

        RelativeLayout leftBarRelative = new RelativeLayout(this.cordova.getActivity());
        RelativeLayout.LayoutParams lParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the back-button container to the parent's left edge.
        lParams.addRule(9); // ALIGN_PARENT_LEFT
        leftBarRelative.setLayoutParams(lParams);
        leftBarRelative.setHorizontalGravity(Gravity.LEFT);
        leftBarRelative.setVerticalGravity(Gravity.CENTER_VERTICAL);
        // Id 1 is the anchor that the logo's RIGHT_OF rule refers to, so it must stay unique among
        // the bar's children.
        leftBarRelative.setId(Integer.valueOf(1));

        ImageButton backButton = new ImageButton(this.cordova.getActivity());
        RelativeLayout.LayoutParams backParam =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        backParam.addRule(RelativeLayout.ALIGN_LEFT);
        backButton.setLayoutParams(backParam);
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backButton.setMaxHeight(this.dpToPixels(15));
        backButton.setContentDescription("Back Button");
        // Id 2 is set but no rule in this layout refers to it.
        backButton.setId(Integer.valueOf(2));
        // getIdentifier returns 0 when the drawable is missing, and getDrawable(0) then throws
        // Resources.NotFoundException, so the app must ship uc_back, uc_logo and uc_close
        // drawables.
        int backID = activityRes.getIdentifier("uc_back", "drawable", packageName);
        Drawable bItem = activityRes.getDrawable(backID);
        backButton.setBackground(null);
        backButton.setImageDrawable(bItem);
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backButton.setPadding(0, this.dpToPixels(12), 20, this.dpToPixels(12));
        backButton.getAdjustViewBounds();
        backButton.setOnClickListener(v -> {
            TraceSection.onClickEnter(v);
            try {
                // Tapping back either sends the back event, steps back in web history, or opens
                // the exit alert; goBackOrExit picks which one.
                goBackOrExit();
            } finally {
                TraceSection.onClickExit();
            }
        });

        // Logo button
        ImageButton logoButton = new ImageButton(this.cordova.getActivity());
        RelativeLayout.LayoutParams relLayoutParam =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        // The logo fills the space between the back container (id 1) and the close button (id 5),
        // centered vertically.
        relLayoutParam.addRule(RelativeLayout.RIGHT_OF, 1);
        relLayoutParam.addRule(RelativeLayout.LEFT_OF, 5);
        relLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        logoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // This overrides the MATCH_PARENT height, so the logo is 45 dp tall inside the 55 dp bar.
        relLayoutParam.height = this.dpToPixels(45);
        logoButton.setLayoutParams(relLayoutParam);
        logoButton.setContentDescription("logo");
        // Id 4 is set but no rule in this layout refers to it.
        logoButton.setId(Integer.valueOf(4));
        int logoID = activityRes.getIdentifier("uc_logo", "drawable", packageName);
        Drawable logoItem = activityRes.getDrawable(logoID);
        logoButton.setBackground(null);
        logoButton.setImageDrawable(logoItem);
        logoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoButton.setPadding(
                this.dpToPixels(10),
                this.dpToPixels(10),
                this.dpToPixels(10),
                this.dpToPixels(10));
        logoButton.getAdjustViewBounds();

        ImageButton closeButton = new ImageButton(this.cordova.getActivity());
        int closeID = activityRes.getIdentifier("uc_close", "drawable", packageName);
        Drawable cItem = activityRes.getDrawable(closeID);
        closeButton.setImageDrawable(cItem);
        closeButton.setMaxHeight(this.dpToPixels(15));
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setPadding(0, this.dpToPixels(9), this.dpToPixels(10), this.dpToPixels(9));
        closeButton.getAdjustViewBounds();
        RelativeLayout.LayoutParams closeParam =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeParam);
        closeButton.setBackground(null);
        closeButton.setContentDescription("Close Button");
        // Id 5 is the anchor for the logo's LEFT_OF rule, so this value and that rule must change
        // together.
        closeButton.setId(Integer.valueOf(5));
        closeButton.setOnClickListener(v -> {
            TraceSection.onClickEnter(v);
            try {
                // Close does not shut the dialog directly: it sends an event and shows a
                // confirmation alert, and only the confirm button calls exit.
                exitAlert();
            } finally {
                TraceSection.onClickExit();
            }
        });

        // Divider
        RelativeLayout divider = new RelativeLayout(this.cordova.getActivity());
        // A 1 dp black line placed under the bar to separate it from the web content.
        divider.setBackgroundColor(Color.BLACK);
        divider.setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT, this.dpToPixels(1)));

        // The bar's children are added after all their rules are set, and topRel is added before
        // the divider so the divider comes after it in lLayout.
        leftBarRelative.addView(backButton);
        topRel.addView(logoButton);
        topRel.addView(closeButton);
        topRel.addView(leftBarRelative);

        // Add view to main layout
        lLayout.addView(topRel);
        lLayout.addView(divider);

        // Registered after the views are added, so the layout itself is in place before touch
        // tracking starts.
        registerToTouch();
    }

    // Free-form layout
    protected void getFreeformLayout(LinearLayout lLayout) {
        // Unlike the UC layout, this one has no back button and no logo: it shows only a close
        // button on the right and an empty left container.
        makeStatusBarTransparent();

        // Picks the window animation from animationDirection, so configureFeatures must have run
        // first or the switch in getResourceName throws a NullPointerException.
        int animResource = activityRes.getIdentifier(
                this.getResourceName(), "style", packageName);
        this.inAppBrowser.dialog.getWindow().getAttributes().windowAnimations =
                animResource;

        this.inAppBrowser.showFooter = false;
        this.inAppBrowser.showLocationBar = false;
        this.inAppBrowser.showZoomControls = false;

        // Costruct the top relative layout
        RelativeLayout topRel = new RelativeLayout(this.cordova.getActivity());
        topRel.setBackgroundColor(Color.WHITE);
        topRel.setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT, this.dpToPixels(55)));
        topRel.setHorizontalGravity(Gravity.LEFT);
        topRel.setVerticalGravity(Gravity.TOP);

        topRel.setPadding(
                this.dpToPixels(15),
                this.dpToPixels(5),
                this.dpToPixels(5),
                this.dpToPixels(5));
        RelativeLayout leftBarRelative = new RelativeLayout(this.cordova.getActivity());
        RelativeLayout.LayoutParams lParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.addRule(9); // ALIGN_PARENT_LEFT
        leftBarRelative.setLayoutParams(lParams);
        leftBarRelative.setHorizontalGravity(Gravity.LEFT);
        leftBarRelative.setVerticalGravity(Gravity.CENTER_VERTICAL);
        // This empty container keeps id 1, but no view in this layout is positioned against it.
        leftBarRelative.setId(Integer.valueOf(1));

        ImageButton closeButton = new ImageButton(this.cordova.getActivity());
        int closeID = activityRes.getIdentifier("uc_close", "drawable", packageName);
        Drawable cItem = activityRes.getDrawable(closeID);
        closeButton.setImageDrawable(cItem);
        closeButton.setMaxHeight(this.dpToPixels(15));
        // FIT_END, with a right padding of 5 dp instead of 10 dp, pushes the icon further to the
        // right than the close button in the UC layout.
        closeButton.setScaleType(ImageView.ScaleType.FIT_END);
        closeButton.setPadding(0, this.dpToPixels(9), this.dpToPixels(5), this.dpToPixels(9));
        closeButton.getAdjustViewBounds();
        RelativeLayout.LayoutParams closeParam =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeParam);
        closeButton.setBackground(null);
        closeButton.setContentDescription("Close Button");
        closeButton.setId(Integer.valueOf(5));
        closeButton.setOnClickListener(v -> {
            TraceSection.onClickEnter(v);
            try {
                // As in the UC layout, this only starts the confirm flow; the dialog is closed
                // later by exit.
                exitAlert();
            } finally {
                TraceSection.onClickExit();
            }
        });

        // Add view to the top relative layout and to the main one
        topRel.addView(closeButton);
        topRel.addView(leftBarRelative);

        lLayout.addView(topRel);

        registerToTouch();
    }

    /**
     * Dismisses every tracked alert, then empties the list. dismiss here does not go through
     * closeNativeAlert, so the list is not changed while the loop runs, and the single clear
     * afterwards resets it.
     */
    public void closeAllOpenedAlerts() {
        if (openedAlerts != null && openedAlerts.size() > 0) {
            // close all opened alerts
            for (AlertDialog alert : this.openedAlerts) {
                alert.dismiss();
            }
            // clear array
            this.openedAlerts.clear();
        }
    }

    // General used methods
    public void registerToTouch() {
        // Replaces any touch listener already set on the web view; inAppWebView must exist when a
        // layout method calls this.
        this.inAppBrowser.inAppWebView.setOnTouchListener(this.touchListener);
    }

    /**
     * Counts one keep-alive attempt per gesture by reacting only to ACTION_DOWN, and returns false
     * so the web view still receives and handles the touch.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                keepAlive();
            }
            return false;
        }
    };

    /**
     * applyDimension multiplies by the display density and the cast drops any fraction; with a
     * density of 2.0, 55 dp becomes 110 px, and with 1.5, 15 dp gives 22.5 and then 22 px.
     */
    private int dpToPixels(int dipValue) {
        int value =
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        (float) dipValue,
                        this.cordova.getActivity().getResources().getDisplayMetrics());

        return value;
    }

    /**
     * Only "topDown" chooses the top-down animation style, and every other value falls back to
     * "UCDialog". The string switch throws a NullPointerException if animationDirection is null.
     */
    private String getResourceName() {
        switch (this.animationDirection) {
            case "topDown":
                return "UCDialogTopDownAnimation";
            default:
                return "UCDialog";
        }
    }

    /**
     * Called before the exit alert is shown so an open soft keyboard does not stay on screen over
     * the alert.
     */
    private void hideKeyboard() {
        // Hide the keyboard from the dialog's root view
        View view = this.inAppBrowser.dialog.getWindow().getDecorView().getRootView();
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) this.cordova.getActivity().getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard without extra conditions; clearing focus afterwards stops
            // the focused input from bringing it back at once.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    /**
     * The name aside, the result is an opaque white status bar with dark icons. The translucent
     * flag must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, or setStatusBarColor has
     * no visible effect.
     */
    private void makeStatusBarTransparent() {
        // Clear the transluscent flag
        this.inAppBrowser.dialog
                .getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Add flag that says "draw the background for system bar"
        this.inAppBrowser.dialog
                .getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Use dark status bar icons
        this.inAppBrowser.dialog.getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // White status bar
        this.inAppBrowser.dialog.getWindow().setStatusBarColor(0xFFFFFFFF);
    }

    // Events
    public void exitAlert() {
        try {
            // Does nothing when the dialog is missing or hidden, so a close tap that arrives after
            // the browser is gone shows no alert and sends no event.
            if (this.inAppBrowser.dialog != null &&
                    this.inAppBrowser.dialog.isShowing()) {
                JSONObject obj = new JSONObject();
                obj.put("type", PRESENT_EXIT_ALERT_EVENT);

                // The page is told first, then the native alert is built, so the event goes out
                // even if building the alert later fails.
                this.inAppBrowser.sendUpdate(obj, true);

                this.presentExitAlert();
            }
        } catch (JSONException ex) {
            LOG.e(LOG_TAG, "URI passed in has caused a JSON error.");
        }
    }

    /**
     * Runs when the exit alert is confirmed. The exit event is always sent; with
     * backCloseEventOnly set, the dialog stays open and the page decides what to do.
     */
    public void exit() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", EXIT_FROM_ALERT_EVENT);
            this.inAppBrowser.sendUpdate(obj, true);

            if (!this.backCloseEventOnly) {
                this.inAppBrowser.closeDialog();
            }
        } catch (JSONException ex) {
            LOG.e(LOG_TAG, "URI passed in has caused a JSON error.");
        }
    }

    // Status bar event
    public void changeStatus(boolean bShowStatusBar) {
        // Sends, for example, {"type":"statuschanged","data":{"isVisible":true}} when called with
        // true.
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", STATUS_CHANGED_EVENT);

            JSONObject data = new JSONObject();
            data.put("isVisible", bShowStatusBar);
            obj.put("data", data);
            this.inAppBrowser.sendUpdate(obj, true);
        } catch (JSONException ex) {
            LOG.d(LOG_TAG, "InAppBrowser: Error on change status:" + ex.toString());
        }
    }

    /**
     * Reports which button closed a native alert; ("a1", 2) sends
     * {"type":"exitfromnativealert","data":{"alertId":"a1","buttonId":2}}.
     */
    public void exitNativeAlertEvent(String alertId, int buttonId) {
        try {
            // Create the event
            JSONObject obj = new JSONObject();
            obj.put("type", EXIT_NATIVE_ALERT_EVENT);

            JSONObject data = new JSONObject();
            data.put("alertId", alertId);
            data.put("buttonId", buttonId);
            obj.put("data", data);
            this.inAppBrowser.sendUpdate(obj, true);
        } catch (JSONException ex) {
            LOG.d(LOG_TAG, "InAppBrowser: Error on exit native alert:" + ex.toString());
        }
    }

    /**
     * A static entry point that the button lambdas use to reach the private closeNativeAlert for
     * the given instance.
     */
    static void dismissNativeAlert(UCConfiguration ucConfig, AlertDialog alertDialog) {
        ucConfig.closeNativeAlert(alertDialog);
    }

    /**
     * Dismisses the dialog and drops it from tracking. If the alert was already removed by
     * closeAllOpenedAlerts, remove finds nothing and leaves the list unchanged.
     */
    private void closeNativeAlert(AlertDialog alertDialog) {
        if (openedAlerts != null) {
            alertDialog.dismiss();
            openedAlerts.remove(alertDialog);
        }
    }

    // Fallback action
    public void sendActionFallback(String url) {
        // Drops the first seven characters of the URL and keeps the percent-encoded payload after
        // them. A URL shorter than seven characters throws StringIndexOutOfBoundsException here.
        String encodedData = url.substring(7);
        String decodedData;
        try {
            // Decoding turns "%7B%22a%22%3A1%7D" into {"a":1} and "+" into a space. The catch
            // branch only runs if UTF-8 is not supported, and then an empty object is sent.
            decodedData =
                    URLDecoder.decode(encodedData, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException ex) {
            LOG.e(LOG_TAG, "URLDecode Action error.");
            decodedData = "{}";
        }
        try {
            JSONObject objEvt = new JSONObject();
            objEvt.put("type", "message");
            // The decoded text must be a JSON object. An array, plain text or broken JSON throws
            // JSONException, which is logged, and no message event is sent.
            objEvt.put("data", new JSONObject(decodedData));
            objEvt.put("isFallback", true);

            // Send the decoded data to web view
            inAppBrowser.sendUpdate(objEvt, true);
        } catch (JSONException ex) {
            LOG.e(
                    LOG_TAG,
                    "data object in uc-cmd passed to message event has caused a JSON"
                            + " error.");
        }
    }

    /**
     * Requires the dialog window to exist, because hideKeyboard reads its decor view. The
     * generic_alert layout must contain title, description, buttonConfirm and buttonCancel ids, or
     * findViewById returns null and the later setText calls throw.
     */
    private void presentExitAlert() {

        this.hideKeyboard();

        Context myContext = this.cordova.getContext();
        ViewGroup activityView =
                this.cordova.getActivity().findViewById(android.R.id.content);

        int alert_id = activityRes.getIdentifier("generic_alert", "layout", packageName);

        // The activity content view is passed only so the root's layout params resolve;
        // attachToRoot is false because the view goes into the AlertDialog instead.
        View myGroup = LayoutInflater.from(myContext).inflate(alert_id,
                activityView, false);
        myGroup.setBackgroundResource(android.R.color.transparent);
        TextView title =
                myGroup.findViewById(activityRes.getIdentifier("title", "id", packageName));
        TextView description =
                myGroup.findViewById(activityRes.getIdentifier("description", "id", packageName));
        Button buttonConfirm =
                myGroup.findViewById(activityRes.getIdentifier("buttonConfirm", "id", packageName));
        Button buttonCancel =
                myGroup.findViewById(activityRes.getIdentifier("buttonCancel", "id", packageName));

        if (this.ucExitAlertTitle != null) {
            title.setText(this.ucExitAlertTitle);
        }
        if (this.ucExitAlertDescription != null) {
            description.setText(this.ucExitAlertDescription);
            // Lets a long description scroll inside its TextView instead of growing the alert.
            description.setMovementMethod(new ScrollingMovementMethod());
        }
        if (this.ucExitAlertConfirmButton != null) {
            buttonConfirm.setText(this.ucExitAlertConfirmButton);
        }
        if (this.ucExitAlertCancelButton != null) {
            buttonCancel.setText(this.ucExitAlertCancelButton);
        }

        // Both font files are loaded from the app's assets on each call; createFromAsset throws if
        // a file is missing, before any dialog is created.
        Typeface fontBold =
                Typeface.createFromAsset(cordova.getContext().getAssets(), "fonts/TalvaRix-Bold.otf");
        Typeface fontRegular =
                Typeface.createFromAsset(cordova.getContext().getAssets(), "fonts/TalvaRix-Regular.otf");

        title.setTypeface(fontBold);
        description.setTypeface(fontRegular);
        buttonConfirm.setTypeface(fontRegular);
        buttonCancel.setTypeface(fontRegular);

        int dialog_id = activityRes.getIdentifier("CustomDialog", "style", packageName);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(cordova.getContext(), dialog_id);
        builder.setView(myGroup);
        AlertDialog alertDialog = builder.create();

        int dialogAnimation_id =
                activityRes.getIdentifier("DialogNoAnimation", "style", packageName);
        // Replaces the style's window animation with "DialogNoAnimation", so the alert appears and
        // closes without a transition.
        alertDialog.getWindow().setWindowAnimations(dialogAnimation_id);

        // Back presses and outside taps cannot close it, so only the two buttons dismiss it, and
        // both remove it from openedAlerts.
        alertDialog.setCancelable(false);
        alertDialog.show();

        // Tracked only after show, so closeAllOpenedAlerts can still dismiss it if the browser
        // closes first.
        this.openedAlerts.add(alertDialog);

        buttonCancel.setOnClickListener(v -> {
            TraceSection.onClickEnter(v);
            try {
                dismissNativeAlert(this, alertDialog);
                // Cancel counts as user activity, so it may send a keep-alive event, but it leaves
                // the browser open.
                this.keepAlive();
            } finally {
                TraceSection.onClickExit();
            }
        });
        buttonConfirm.setOnClickListener(v -> {
            TraceSection.onClickEnter(v);
            try {
                dismissNativeAlert(this, alertDialog);
                this.keepAlive();
                // Dismiss runs before exit so the alert is already gone from the screen and from
                // tracking when the dialog may close.
                this.exit();
            } finally {
                TraceSection.onClickExit();
            }
        });
    }

    /**
     * The first call only sets the timestamp (difference 0), so no event goes out. With the stamp
     * at 0 ms, a call at 20000 ms sends nothing, and one at 31000 ms sends the event and moves the
     * stamp to 31000. Math.abs also fires when the clock moves back by more than 30 s.
     */
    protected void keepAlive() {
        try {
            if (this.timestampKeepAlive == null) {
                this.timestampKeepAlive = System.currentTimeMillis();
            }
            if (Math.abs(
                        this.timestampKeepAlive - System.currentTimeMillis()) > UC_KEEP_ALIVE_INTERVAL) {
                JSONObject obj = new JSONObject();
                obj.put("type", KEEP_ALIVE_EVENT);

                this.timestampKeepAlive = System.currentTimeMillis();

                this.inAppBrowser.sendUpdate(obj, true);
            } else {
                LOG.e(LOG_TAG, "Keep-Alive event not needed.");
            }
        } catch (JSONException ex) {
            LOG.e(LOG_TAG, "Keep-Alive event request.");
        }
    }

    /**
     * Three cases in order: with backCloseEventOnly set, only the back event is sent; otherwise
     * the web view goes back if it has history; with no history left, the exit confirmation opens.
     */
    public void goBackOrExit() {
        if (this.backCloseEventOnly) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("type", BACK_EVENT);

                this.inAppBrowser.sendUpdate(obj, true);
            } catch (JSONException ex) {
                LOG.e(LOG_TAG, "URI passed in has caused a JSON error.");
            }
        } else if (this.inAppBrowser.inAppWebView.canGoBack()) {
            this.inAppBrowser.inAppWebView.goBack();
        } else {
            this.exitAlert();
        }
    }

    /**
     * Expects a JSON object at index 0 with optional id, title, description, primaryButton and
     * secondaryButton. If index 0 holds no object, alert is null and the first optString call
     * throws a NullPointerException.
     */
    public void showNativeAlert(CordovaArgs args) {
        JSONObject alert = args.optJSONObject(0);
        final String alertId = alert.optString("id");
        String title = alert.optString("title");
        String description = alert.optString("description");
        final JSONObject primaryButton = alert.optJSONObject("primaryButton");
        final JSONObject secondaryButton = alert.optJSONObject("secondaryButton");

        Context myContext = this.cordova.getContext();
        ViewGroup activityView =
                this.cordova.getActivity().findViewById(android.R.id.content);

        int alert_id = activityRes.getIdentifier("generic_alert", "layout", packageName);
        View myGroup = LayoutInflater.from(myContext).inflate(alert_id,
                activityView, false);
        myGroup.setBackgroundResource(android.R.color.transparent);

        final TextView titleTV =
                myGroup.findViewById(activityRes.getIdentifier("title", "id", packageName));
        final TextView descriptionTV =
                myGroup.findViewById(activityRes.getIdentifier("description", "id", packageName));
        Typeface fontBold =
                Typeface.createFromAsset(cordova.getContext().getAssets(), "fonts/TalvaRix-Bold.otf");

        Typeface fontRegular =
                Typeface.createFromAsset(cordova.getContext().getAssets(), "fonts/TalvaRix-Regular.otf");

        if (title != null) {
            titleTV.setText(title);
            titleTV.setTypeface(fontBold);
        }

        if (description != null) {
            // The description is parsed as HTML, so tags such as <b> are shown as formatting
            // rather than as text.
            descriptionTV.setText(Html.fromHtml(description));
            descriptionTV.setTypeface(fontRegular);
            descriptionTV.setMovementMethod(new ScrollingMovementMethod());
        }

        int dialog_id = activityRes.getIdentifier("CustomDialog", "style", packageName);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(cordova.getContext(), dialog_id);
        builder.setView(myGroup);

        final AlertDialog alertDialog = builder.create();

        int dialogAnimation_id =
                activityRes.getIdentifier("DialogNoAnimation", "style", packageName);
        alertDialog.getWindow().setWindowAnimations(dialogAnimation_id);

        alertDialog.setCancelable(false);

        // Show the created alert
        alertDialog.show();
        // Shown and tracked before the button listeners are attached, so any tap lands on a
        // listener set in the lines below.
        this.openedAlerts.add(alertDialog);

        // Declaring a button
        if (primaryButton != null) {
            Button buttonConfirm =
                    myGroup.findViewById(activityRes.getIdentifier("buttonConfirm", "id", packageName));
            buttonConfirm.setTypeface(fontRegular);
            // optInt gives 0 when "id" is missing or not numeric, the same value the fallback
            // confirm listener reports.
            final int btnId = primaryButton.optInt("id");
            buttonConfirm.setText(primaryButton.optString("title"));
            buttonConfirm.setOnClickListener(v -> {
                TraceSection.onClickEnter(v);
                try {
                    this.keepAlive();
                    // The event goes out before the dismiss, so the page learns of the choice even
                    // if dismissing fails.
                    this.exitNativeAlertEvent(alertId, btnId);
                    dismissNativeAlert(this, alertDialog);
                } finally {
                    TraceSection.onClickExit();
                }
            });
        } else {
            Button buttonConfirm =
                    myGroup.findViewById(activityRes.getIdentifier("buttonConfirm", "id", packageName));
            buttonConfirm.setTypeface(fontRegular);
            buttonConfirm.setOnClickListener(v -> {
                TraceSection.onClickEnter(v);
                try {
                    // Without a primaryButton object the id reported to the page is 0.
                    this.keepAlive();
                    this.exitNativeAlertEvent(alertId, 0);
                    dismissNativeAlert(this, alertDialog);
                } finally {
                    TraceSection.onClickExit();
                }
            });
        }

        // Cancel is looked up outside the branches because both branches use it: one sets it up
        // and the other hides it.
        Button buttonCancel =
                myGroup.findViewById(activityRes.getIdentifier("buttonCancel", "id", packageName));
        if (secondaryButton != null) {
            buttonCancel.setTypeface(fontRegular);
            final int btnId = secondaryButton.optInt("id");
            buttonCancel.setText(secondaryButton.optString("title"));
            buttonCancel.setOnClickListener(v -> {
                TraceSection.onClickEnter(v);
                try {
                    this.keepAlive();
                    this.exitNativeAlertEvent(alertId, btnId);
                    dismissNativeAlert(this, alertDialog);
                } finally {
                    TraceSection.onClickExit();
                }
            });
        } else {
            // GONE also removes the button's space, so an alert with no secondaryButton shows only
            // the confirm button.
            buttonCancel.setVisibility(View.GONE);
        }
    }
}
