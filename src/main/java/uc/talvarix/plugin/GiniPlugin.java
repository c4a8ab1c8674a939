/*
 * Connects JavaScript actions in a Cordova web app to a native document-capture flow. execute
 * records the action and its callback, then starts the camera or an imported-file pipeline.
 * executeOnActivityResult turns the returned Intent into a JSON or error result. Shared files
 * arrive through onNewIntent, which keeps a qualifying VIEW or SEND intent in importedIntent until
 * giniImport consumes it. All flows share one pending CallbackContext, which is set to null after
 * each final result. Permission checks run before a scan, and onRequestPermissionResult resumes
 * the action stored in mAction.
 */
package uc.talvarix.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import ce.j_2;
import ce.p_2;
import ce.r_2;

import id.f_2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.melviren.android.capture.Document;
import net.melviren.android.capture.a_2;
import net.melviren.android.capture.onboarding.OnboardingPage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uc.talvarix.plugin.analysis.AnalysisAppCompatActivity;
import uc.talvarix.plugin.camera.CameraAppCompatActivity;
import uc.talvarix.plugin.review.ReviewAppCompatActivity;

public class GiniPlugin extends CordovaPlugin {

    private static final String SET_SHARING_CALLBACK = "setSharingCallback";
    private static final String CHECK_INTENT = "checkIntent";
    private static final String CLEAR_INTENT = "clearIntent";
    private static final String GINI_IMPORT = "giniImport";
    protected static final int RESULTS_REQUEST = 2;
    /**
     * Equals -1, the same value as Activity.RESULT_OK, so comparisons against it in
     * executeOnActivityResult succeed whenever the result is OK.
     */
    protected static final int IMAGE_REQUEST = -1;
    /**
     * Request code for the camera flow started by giniScan; executeOnActivityResult handles it
     * together with REQUEST_SCAN_IMPORT.
     */
    protected static final int REQUEST_GINI_API = 10001;
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger("InvoiceScanner");
    private static final String SCAN_DOCUMENT = "startScan";
    private static final String SHOW_NORESULTS_ERROR = "showNoResultsError";
    /**
     * Request codes for the two error screens started in showNoresultsError; mDocumentType decides
     * which one is used.
     */
    private static final int REQUEST_NORESULT_PDF = 800;
    private static final int REQUEST_NORESULT_IMAGE = 801;
    private static final String DISMISS = "dismiss";
    private static final String SET_CALLBACK = "setCallback";
    private static final String LISTEN_DOCUMENT = "listenDocument";
    /**
     * Request code for imported-file capture; a result with this code but no TYPE extra is
     * answered with RETRY_IMPORT.
     */
    private static final int REQUEST_SCAN_IMPORT = 1;
    /**
     * Checked from Android 13 (API 33) on, where READ_MEDIA_IMAGES replaces READ_EXTERNAL_STORAGE
     * for reading images.
     */
    protected static final String[] permissions = {
        Manifest.permission.CAMERA,
        Manifest.permission.READ_MEDIA_IMAGES
    };
    /**
     * Set used below API 33; hasPermisssion and requestPermissionAction choose between the two
     * sets by SDK level.
     */
    protected static final String[] permissionsUnderTaget13 = {
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    private static final String SCAN_INTENT = "net.melviren.android.capture.ScannerActivity";
    private static final String SCAN_REMITTANCE = "scanRemittanceSlip";

    private static final String SCAN_REMITTANCE_A4 = "scanRemittanceSlipA4";
    private static final String TAG = "InvoiceScannerPlugin";
    private static final String LOG_TAG = "InvoiceScanner";

    /**
     * Static copy of the Cordova activity, refreshed on every execute call. getOnboardingPages and
     * the UI-thread call in giniScan read it, so execute must have run first.
     */
    public static Activity mActivity;
    public static final String EXTRA_OUT_ERROR = "EXTRA_OUT_ERROR";

    // Result code reported on error
    public static final int RESULT_ERROR = 2;
    /**
     * Last action received by execute; onRequestPermissionResult and onStart use it to decide what
     * to resume.
     */
    public String mAction = null;

    /**
     * The single pending JavaScript callback; each final success or error sets it back to null so
     * no result is sent twice.
     */
    private CallbackContext callbackContext;
    /**
     * Callback saved when permissions are requested; it is used only to report a denied camera
     * permission.
     */
    CallbackContext permissionsCallback;
    /**
     * Shared configuration builder, obtained once per plugin instance and reused by every
     * configureGiniCapture call.
     */
    final a_2.a_3 builder = a_2.C();
    /**
     * Set when a capture flow starts and cleared by dismiss and showNoresultsError.
     */
    boolean isScanning = false;
    /**
     * sharingCallback is set by checkIntent once a valid shared intent is found.
     */
    CallbackContext returnCall, sharingCallback;
    private ActivityResultLauncher<Intent> mStartGVL = null;
    /**
     * Shared VIEW or SEND intent kept by onNewIntent until giniImport or clearIntent discards it.
     */
    public Intent importedIntent;

    /**
     * Answers OK only when a stored intent is VIEW or SEND; otherwise it sends no result at all.
     * Unlike giniImport, it leaves importedIntent in place, so a later import can still use it.
     */
    private void checkIntent(CallbackContext callbackContext) {
        if (this.importedIntent != null) {
            if (isIntentActionViewOrSend(this.importedIntent)) {
                Log.e(LOG_TAG, "**** INTENT VALIDO");
                PluginResult r = new PluginResult(PluginResult.Status.OK, "");
                callbackContext.sendPluginResult(r);
                this.sharingCallback = callbackContext;
            }
        }
    }

    /**
     * Besides dropping importedIntent, it empties the activity's own launch intent. onStart passes
     * getIntent() to onNewIntent and would otherwise store the same shared file again.
     */
    private void clearIntent() {
        this.importedIntent = null;
        Log.e(LOG_TAG, "clearIntent");
        Intent intent = cordova.getActivity().getIntent();
        intent.setAction(null);
        intent.setData(null);
        intent.replaceExtras(new Bundle());
        intent.setFlags(0);
    }

    /**
     * Applies settings in a fixed order on the shared builder: a_2.d with the activity, then
     * id.b_2.PDF_AND_IMAGES and three flags, the onboarding pages, another flag, and finally
     * builder.d(). Both capture entry points call it before launching.
     */
    private void configureGiniCapture() {
        a_2.d(cordova.getActivity());
        builder
            .v(id.b_2.PDF_AND_IMAGES)
            .w(true)
            .y(true)
            .x(false);
        builder.u(getOnboardingPages());
        builder.z(true);
        builder.d();
    }

    private void doStartGiniCaptureForImportedFile(Intent data) {
        configureGiniCapture();

        // Cleared before launching, so a repeated import call finds no intent and reports an
        // error.
        this.importedIntent = null;

        Log.i(LOG_TAG, "doStartGiniCaptureLibraryForImportedFile clean importedIntent");

        
            try {
                // a_2.g builds the launch Intent from the shared data and the two activity
                // classes; it throws f_2 when the file cannot be used, which is handled below.
                Intent intent = a_2.g(
                    data,
                    cordova.getContext(),
                    ReviewAppCompatActivity.class,
                    AnalysisAppCompatActivity.class);

                isScanning = true;
                cordova.startActivityForResult(this, intent, REQUEST_SCAN_IMPORT);
                // When the shared intent carries a TYPE other than IMAGE, JavaScript is answered
                // with OK right away and the callback is released.
                if (data.hasExtra("TYPE") && !data.getStringExtra("TYPE").equals("IMAGE")) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));

                    callbackContext = null;
                }
            } catch (f_2 e) {
                e.printStackTrace();

                e.printStackTrace();
                String title = "File cannot be analyzed";
                // e.a() gives the failure reason; a null reason or any reason not listed keeps the
                // generic message.
                if (e.a() != null) {
                    switch (e.a()) {
                        case TOO_MANY_PDF_PAGES:
                            title = "Pdf must have less than 10 pages.";
                            break;
                        case TYPE_NOT_SUPPORTED:
                            title = "File type not supported.";
                            break;
                        case SIZE_TOO_LARGE:
                            title = "File too large, must be less than 10 MB.";
                            break;
                        default:
                            break;
                    }
                }
                // Effectively final copy so the anonymous listener can read it.
                String finalTitle1 = title;
                new AlertDialog.Builder(cordova.getActivity()).setMessage(title)
                    .setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The JavaScript error is sent only when the user taps OK, so the
                                // callback stays pending while the dialog is shown.
                                callbackContext.error(finalTitle1);
                                callbackContext = null;
                            }
                        }
                    )
                    .show();
            }
    }

    /**
     * Dispatches on requestCode: first the two error screens, then the camera and import flows.
     * Every branch that answers JavaScript sets callbackContext to null afterwards.
     */
    private void executeOnActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult");

        // Both error-screen branches require RESULT_OK; any other result code for these requests
        // falls through without an answer.
        if (requestCode == REQUEST_NORESULT_PDF && resultCode == Activity.RESULT_OK) {
            Log.e(TAG, "REQUEST_NORESULT_PDF");
            PluginResult r = new PluginResult(PluginResult.Status.OK);

            // Inside this branch resultCode is RESULT_OK, which is -1 like IMAGE_REQUEST, so only
            // the RETRY extra decides. RETRY true gives OK with "retry"; anything else gives a
            // plain OK.
            if (resultCode == IMAGE_REQUEST && (data != null && data.getBooleanExtra("RETRY", false))) {
                r = new PluginResult(PluginResult.Status.OK, "retry");
            }

            this.callbackContext.sendPluginResult(r);

            this.callbackContext = null;
        } else if (requestCode == REQUEST_NORESULT_IMAGE && resultCode == Activity.RESULT_OK) {
            Log.e(TAG, "REQUEST_NORESULT_IMAGE");
            // For the image screen the default answer is ERROR, replaced by OK "retry" when RETRY
            // is true.
            PluginResult r = new PluginResult(PluginResult.Status.ERROR);

            if (resultCode == IMAGE_REQUEST && (data != null && data.getBooleanExtra("RETRY", false))) {
                r = new PluginResult(PluginResult.Status.OK, "retry");
            }
            this.callbackContext.sendPluginResult(r);
            this.callbackContext = null;
            // On retry, the open capture screens are closed and a new camera scan starts.
            if (data != null && data.getBooleanExtra("RETRY", false)) {
                dismiss();
                giniScan();
            }
        } else if (requestCode == REQUEST_GINI_API || requestCode == REQUEST_SCAN_IMPORT) {
            // A cancelled or empty result is reported only for RESULT_ERROR (2) with ERROR equal
            // to MAX_SIZE. Every other case only logs and leaves callbackContext pending.
            if (data == null || resultCode != Activity.RESULT_OK) {
                if (resultCode == RESULT_ERROR) {
                    Log.e(LOG_TAG, "resultCode: RESULT_ERROR");
                    if (data != null && data.getStringExtra("ERROR") != null && data.getStringExtra("ERROR").equals("MAX_SIZE")) {
                        Log.e(LOG_TAG, "MAX_SIZE");
                        this.callbackContext.error(data.getStringExtra("ERROR"));
                        this.callbackContext = null;
                    }
                } else {
                    Log.e(LOG_TAG, "data null");
                }
            } else if (!data.hasExtra("TYPE")) {
                if (requestCode == REQUEST_SCAN_IMPORT) {
                    Log.e(TAG, "RETRY_IMPORT");
                    PluginResult r = new PluginResult(PluginResult.Status.ERROR, "RETRY_IMPORT");
                    this.callbackContext.sendPluginResult(r);
                    this.callbackContext = null;
                    if (data.getBooleanExtra("RETRY_IMPORT", false)) {
                        clearIntent();
                        dismiss();
                        giniScan();
                    }
                }
            } else {
                if (data.hasExtra("DOCUMENT_TYPE")) {
                    // Kept for showNoresultsError, which opens the PDF error screen only when this
                    // value equals "PDF".
                    this.mDocumentType = data.getStringExtra("DOCUMENT_TYPE");
                }

                // The file is read whenever TYPE is IMAGE or a DOCUMENT_TYPE was given; a QRCODE
                // result carries its payload in DATA instead.
                if ((data.getStringExtra("TYPE").equals("IMAGE") || data.hasExtra("DOCUMENT_TYPE"))) {
                    filePath = data.getStringExtra("FILE_PATH");
                    File file = new File(filePath);
                    // The whole file is read into memory, with its length cast to int for the
                    // array size.
                    int size = (int) file.length();

                    bytesFromImage = new byte[size];

                    // A zero-length file is answered with an empty error message; File.length()
                    // also returns 0 for a missing file.
                    if (size != 0) {
                        try {
                            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                            buf.read(bytesFromImage, 0, bytesFromImage.length);
                            buf.close();

                            // Flag 0 is Base64.DEFAULT, which wraps long output into lines; for
                            // example, 3 bytes encode to 4 characters.
                            String encoded = Base64.encodeToString(bytesFromImage, 0);

                            JSONObject json = new JSONObject();

                            try {
                                json.put("type", data.getStringExtra("TYPE"));
                                json.put("data", encoded);
                            } catch (JSONException e1) {
                                this.callbackContext.error("");
                                this.callbackContext = null;
                            }

                            // If the JSON step failed, callbackContext was already set to null, so
                            // no success is sent and the analysis screen is not opened.
                            if (callbackContext != null) {
                                callbackContext.success(json);
                                this.callbackContext = null;
                                // The analysis screen opens only after JavaScript has received the
                                // file data.
                                showAnalysis(data);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.callbackContext.error("Unexpected error");
                            this.callbackContext = null;
                        }
                    } else {
                        this.callbackContext.error("");
                        this.callbackContext = null;
                    }
                } else if (data.getStringExtra("TYPE").equals("QRCODE")) {
                    // A QRCODE result without DATA is answered with the error "QRCode empty".
                    if (data.hasExtra("DATA")) {
                        JSONObject json = new JSONObject();
                        JSONObject jObjType = new JSONObject();
                        try {
                            json.put("data", data.getStringExtra("DATA"));
                            jObjType.put("type", data.getStringExtra("TYPE"));
                            // Only the object holding the DATA string is sent to JavaScript.
                            this.callbackContext.success(json);
                            this.callbackContext = null;
                        } catch (JSONException e1) {
                            this.callbackContext.error("");
                            this.callbackContext = null;
                        }
                    } else {
                        this.callbackContext.error("QRCode empty");
                        this.callbackContext = null;
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the activity stored by the last execute call, which is null before the first call.
     */
    public static Activity getActivity() {
        return mActivity;
    }

    /**
     * Looks up a resource id by name in the app's own package; Resources.getIdentifier returns 0
     * when no such resource exists.
     */
    public static int getAppResource(Activity mActivity, String name, String type) {
        return mActivity.getResources().getIdentifier(name, type, mActivity.getPackageName());
    }

    /**
     * Builds three onboarding pages, each using one resource name for both its text and its image;
     * for example, gc_onboarding_flat is read as a string and as a drawable. It reads the static
     * mActivity, so execute must have set it.
     */
    private ArrayList<OnboardingPage> getOnboardingPages() {
        final ArrayList<OnboardingPage> onboardingPages = new ArrayList<>();
        onboardingPages.add(
            new OnboardingPage(
                getAppResource(mActivity, "gc_onboarding_align", "string"),
                getAppResource(mActivity, "gc_onboarding_align", "drawable")
            )
        );
        onboardingPages.add(
            new OnboardingPage(
                getAppResource(mActivity, "gc_onboarding_flat", "string"),
                getAppResource(mActivity, "gc_onboarding_flat", "drawable")
            )
        );
        onboardingPages.add(
            new OnboardingPage(
                getAppResource(mActivity, "gc_onboarding_parallel", "string"),
                getAppResource(mActivity, "gc_onboarding_parallel", "drawable")
            )
        );
        return onboardingPages;
    }

    /**
     * Consumes importedIntent before validating it, so a second call without a new shared intent
     * always gets ERROR. With onlyCheck true it just reports OK. With onlyCheck false the answer
     * comes later, from doStartGiniCaptureForImportedFile or onActivityResult.
     */
    private void giniImport(boolean onlyCheck, CallbackContext callbackContext) {
        if (this.importedIntent != null) {
            Intent data = this.importedIntent;
            this.importedIntent = null;
            if (isIntentActionViewOrSend(data)) {
                Log.e(LOG_TAG, "**** INTENT VALIDO");
                PluginResult r = new PluginResult(PluginResult.Status.OK, "");
                if (!onlyCheck) {
                    doStartGiniCaptureForImportedFile(data);
                } else callbackContext.sendPluginResult(r);
            } else {
                PluginResult r = new PluginResult(PluginResult.Status.ERROR, "");
                Log.e(LOG_TAG, "**** INTENT NON VALIDO");
                callbackContext.sendPluginResult(r);
            }
        } else {
            PluginResult r = new PluginResult(PluginResult.Status.ERROR, "");
            Log.e(LOG_TAG, "**** INTENT NON VALIDO");
            callbackContext.sendPluginResult(r);
        }
    }

    /**
     * Starts the camera flow. Settings are applied first, then j_2.a(mActivity).b() is posted to
     * the UI thread. CameraAppCompatActivity is then launched under REQUEST_GINI_API, so its
     * result reaches this plugin.
     */
    private void giniScan() {
        isScanning = true;
        configureGiniCapture();

        cordova
            .getActivity()
            .runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        j_2.a(mActivity).b();
                    }
                }
            );

        Intent i = new Intent(cordova.getActivity(), CameraAppCompatActivity.class);
        cordova.startActivityForResult((CordovaPlugin) this, i, REQUEST_GINI_API);
    }

    // Rejects shared content whose URI authority belongs to a provider of the current keyboard app
    private boolean isClipDataAuthorityValid(ClipData clipData) {
        // Only the first clip item is checked; an empty clip, a non-URI item or a URI without an
        // authority passes.
        if (clipData.getItemCount() == 0) {
            return true;
        }
        ClipData.Item item = clipData.getItemAt(0);
        Uri uri = item.getUri();
        if (uri == null) {
            // Not a URI
            return true;
        }
        String itemAuthority = uri.getAuthority();
        if (TextUtils.isEmpty(itemAuthority)) {
            // No authority
            return true;
        }
        if (getActivity() != null) {
            // default_input_method holds an IME component id of the form package/class, so the
            // text before the first slash is the package; for example,
            // "com.example.kbd/.KbdService" gives "com.example.kbd".
            String currentInputMethodId = Settings.Secure.getString(
                getActivity().getContentResolver(),
                "default_input_method"
            );
            if (TextUtils.isEmpty(currentInputMethodId)) {
                // No IME
                return true;
            }
            String currentInputMethodPackage = currentInputMethodId.split("/")[0];
            try {
                PackageInfo inputMethodPackageInfo = getActivity()
                    .getPackageManager()
                    .getPackageInfo(currentInputMethodPackage, PackageManager.GET_PROVIDERS);
                ProviderInfo[] inputMethodProviders = inputMethodPackageInfo.providers;
                if (inputMethodProviders == null || inputMethodProviders.length == 0) {
                    // No IME providers
                    return true;
                }
                for (ProviderInfo providerInfo : inputMethodProviders) {
                    // Content is rejected if any provider of that package has the same authority.
                    if (TextUtils.equals(itemAuthority, providerInfo.authority)) {
                        return false;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                /* Ignore */
            }
        }
        // A missing activity or an IME package that cannot be found also lets the content through.
        return true;
    }

    /**
     * Only ACTION_VIEW and ACTION_SEND count; ACTION_SEND_MULTIPLE and all other actions are
     * refused.
     */
    private boolean isIntentActionViewOrSend(Intent intent) {
        String action = intent.getAction();
        Log.e(LOG_TAG, "isIntentActionViewOrSend: " + intent.toString());
        return Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action);
    }

    /**
     * Opens the analysis screen with the document, any analysis error message and COUNTER (0 when
     * absent), all copied from the capture result. It uses startActivity, so this screen returns
     * no result to the plugin.
     */
    private void showAnalysis(Intent data) {
        Log.e(TAG, "showAnalysis");

        Intent intent = new Intent(cordova.getActivity(), AnalysisAppCompatActivity.class);
        Document mDocument = data.getParcelableExtra("GC_EXTRA_IN_DOCUMENT");
        String errorMessage = data.getStringExtra("GC_EXTRA_IN_DOCUMENT_ANALYSIS_ERROR_MESSAGE");

        intent.putExtra("GC_EXTRA_IN_DOCUMENT", mDocument);
        intent.putExtra("GC_EXTRA_IN_DOCUMENT_ANALYSIS_ERROR_MESSAGE", errorMessage);
        intent.putExtra("COUNTER", data.getIntExtra("COUNTER", 0));

        cordova.getActivity().startActivity(intent);
    }

    /**
     * Closes a running analysis screen and opens the PDF or the image error screen. The activity's
     * own startActivityForResult is used, so setActivityResultCallback is called first to route
     * the REQUEST_NORESULT_* result back to executeOnActivityResult.
     */
    private void showNoresultsError() {
        Log.e(TAG, "showNoresultsError");
        isScanning = false;
        Activity mActivity = AnalysisAppCompatActivity.mAnalysisAppCompatActivity;

        if (mActivity != null) {
            mActivity.finish();
        }
        cordova.setActivityResultCallback(this);

        if (this.mDocumentType != null && this.mDocumentType.equals("PDF")) {
            this.cordova.getActivity()
                .startActivityForResult(
                    new Intent(cordova.getActivity(), PDFErrorActivity.class),
                    REQUEST_NORESULT_PDF
                );
        } else {
            this.cordova.getActivity()
                .startActivityForResult(
                    new Intent(cordova.getActivity(), ImageErrorActivity.class),
                    REQUEST_NORESULT_IMAGE
                );
        }

        Log.e(LOG_TAG, "showNoresultsError");
    }

    /**
     * Puts each requirement whose c() is false on its own line as b(), followed by ": " and a()
     * when a() is not empty. The lines are shown under a fixed heading in a long toast.
     */
    private void showUnfulfilledRequirementsToast(final r_2 result) {
        final StringBuilder toastMessageBuilder = new StringBuilder();
        final List<p_2> unfulfilledRequirements = result.a();
        for (int i = 0; i < unfulfilledRequirements.size(); i++) {
            final p_2 unfulfilledRequirement = unfulfilledRequirements.get(i);
            if (!unfulfilledRequirement.c()) {
                if (toastMessageBuilder.length() > 0) {
                    toastMessageBuilder.append("\n");
                }
                toastMessageBuilder.append(unfulfilledRequirement.b());
                if (!unfulfilledRequirement.a().isEmpty()) {
                    toastMessageBuilder.append(": ").append(unfulfilledRequirement.a());
                }
            }
        }
        Toast
            .makeText(cordova.getActivity(), "Requirements not fulfilled:\n" + toastMessageBuilder, Toast.LENGTH_LONG)
            .show();
    }

    /**
     * Closes whichever analysis and camera activities are still referenced by their static fields
     * and marks scanning as stopped; the pending callback is left untouched.
     */
    public void dismiss() {
        Log.e(TAG, "dismiss");

        Activity mActivity = AnalysisAppCompatActivity.mAnalysisAppCompatActivity;

        if (mActivity != null) {
            mActivity.finish();
        }

        Activity mCameraActivity = CameraAppCompatActivity.mCameraActivity;
        if (mCameraActivity != null) {
            mCameraActivity.finish();
        }

        isScanning = false;
    }

    /**
     * Stores the action and the activity, then dispatches. SET_CALLBACK and SET_SHARING_CALLBACK
     * both only replace callbackContext. Returns true for every action, including unknown ones, so
     * Cordova never reports an invalid action.
     */
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
        this.mAction = action;

        mActivity = cordova.getActivity();

        switch (this.mAction) {
            case SET_SHARING_CALLBACK:
                this.callbackContext = callbackContext;
                break;
            case SET_CALLBACK:
                this.callbackContext = callbackContext;
                break;
            case SCAN_DOCUMENT:
                this.callbackContext = callbackContext;

                // Without the permissions, onRequestPermissionResult resumes the scan through
                // mAction.
                if (this.hasPermisssion()) {
                    giniScan();
                } else {
                    this.requestPermissions(0);
                }

                break;
            case SHOW_NORESULTS_ERROR:
                this.callbackContext = callbackContext;
                showNoresultsError();
                break;
            case CHECK_INTENT:
                // checkIntent receives the callback directly and does not replace callbackContext.
                checkIntent(callbackContext);
                break;
            case LISTEN_DOCUMENT:
                // Answers immediately with NO_RESULT.
                PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
                callbackContext.sendPluginResult(r);
                break;
            case GINI_IMPORT:
                this.callbackContext = callbackContext;
                giniImport(false, this.callbackContext);
                break;
            case DISMISS:
                dismiss();
                break;
            case CLEAR_INTENT:
                clearIntent();
                // r reuses the variable declared in the LISTEN_DOCUMENT case, which stays in scope
                // for the whole switch.
                r = new PluginResult(PluginResult.Status.NO_RESULT);
                callbackContext.sendPluginResult(r);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Requires every permission in the set for the running SDK level; the first missing one
     * returns false.
     */
    @Override
    public boolean hasPermisssion() {
        String[] permissions = null;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            permissions = GiniPlugin.permissions;
        } else {
            permissions = permissionsUnderTaget13;
        }

        for (String p : permissions) {
            if (!PermissionHelper.hasPermission(this, p)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        executeOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Keeps only VIEW or SEND intents that have clip data whose first URI is not served by the
        // current keyboard app, and a MIME type other than text/plain. Any other intent leaves the
        // previous importedIntent as it is.
        if (
            isIntentActionViewOrSend(intent) &&
            intent.getClipData() != null &&
            isClipDataAuthorityValid(intent.getClipData()) &&
            intent.getType() != null &&
            !intent.getType().equals("text/plain")
        ) {
            this.importedIntent = intent;
        }
    }

    @Override
    public void onRequestPermissionResult(int action, String[] permissions, int[] resultCode) throws JSONException {
        // Nothing is resumed unless requestPermissionAction saved a callback.
        if (permissionsCallback == null) {
            return;
        }

        // Only a denied CAMERA permission stops the flow; a denied storage or media permission
        // still lets it continue.
        for (int k = 0; k < resultCode.length && k < permissions.length; k++) {
            if (Manifest.permission.CAMERA.equals(permissions[k]) && resultCode[k] == PackageManager.PERMISSION_DENIED) {
                permissionsCallback.error("Permission denied");
                return;
            }
        }

        // Any action other than startScan resumes as an import, which reads this.callbackContext.
        switch (mAction) {
            case SCAN_DOCUMENT:
                giniScan();
                break;
            default:
                giniImport(false, this.callbackContext);
                break;
        }
    }

    @Override
    public void onStart() {
        // Re-reads the activity's launch intent on each start, which is why clearIntent also
        // resets that intent.
        onNewIntent(cordova.getActivity().getIntent());

        if (this.mAction != null) {
            // These actions wait for an activity result, so the plugin registers again as the
            // result callback each time the activity starts.
            if (
                mAction.equals(SCAN_DOCUMENT) ||
                mAction.equals(GINI_IMPORT) ||
                this.mAction.equals(SHOW_NORESULTS_ERROR)
            ) {
                cordova.setActivityResultCallback(this);
            }
        }
    }

    /**
     * Stores the callback, then requests the permission set for the SDK level under request code
     * 0. When all permissions are already granted, it requests nothing and sends no result.
     */
    public void requestPermissionAction(CallbackContext callback) {
        int sdkVersion = Build.VERSION.SDK_INT;
        this.permissionsCallback = callback;
        if (!this.hasPermisssion()) {
            if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                PermissionHelper.requestPermissions(this, 0, permissions);
            } else {
                PermissionHelper.requestPermissions(this, 0, permissionsUnderTaget13);
            }
        }
    }

    /**
     * The given requestCode is not passed on; requestPermissionAction always uses 0 and
     * this.callbackContext.
     */
    @Override
    public void requestPermissions(int requestCode) {
        requestPermissionAction(this.callbackContext);
    }

    /**
     * Set from the DOCUMENT_TYPE extra in executeOnActivityResult.
     */
    public String mDocumentType = null;

    /**
     * Holds the bytes of the last file read in executeOnActivityResult.
     */
    byte[] bytesFromImage;
    byte[] bytesFromDoc;
    /**
     * Path from the last FILE_PATH extra that was read.
     */
    public String filePath;
}
