/*
 * Camera screen that passes most capture callbacks to CameraScreenHandler and handles QR codes
 * itself. Its constructor registers two result launchers, one for review and one for analysis,
 * which share one callback. That callback passes a child screen's error or success on to this
 * activity's caller and finishes. A QR code is returned straight away as Base64 data. A public
 * static field, reachable through getInstance, holds the live instance between onCreate and
 * onDestroy.
 */
package uc.talvarix.plugin.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import id.ResultCallback;

import net.melviren.android.capture.Document;
import net.melviren.android.capture.GiniCaptureError;
import net.melviren.android.capture.camera.CameraActivity;
import net.melviren.android.capture.document.GiniCaptureMultiPageDocument;
import net.melviren.android.capture.document.QRCodeDocument;

import qrcode.QRCodeDetectorTask;

import uc.talvarix.plugin.CaptureComponentContract;
import uc.talvarix.plugin.GiniPlugin;

public class CameraAppCompatActivity extends CameraActivity {

    /**
     * Returns null before onCreate has run and after the matching onDestroy.
     */
    public static CameraAppCompatActivity getInstance(){
        return mCameraActivity;
    }

    private QRCodeDetectorTask mQRCodeDetectorTask;
    private CameraScreenHandler mCameraScreenHandler;
    public static CameraAppCompatActivity mCameraActivity;
    private static final double MAX_MEGAPX = 3000000;
    private static final double MAX_SIZE = 2500000;
    private static final double MAX_SIZE_PDF = 2000000;
    private int countRestart = 0;
    private Bundle oldExtras;
    /**
     *  Create a new intent to launch the CameraAppCompatActivity
     *
     * @param context the context used to create the intent
     * @return an intent for launching CameraAppCompatActivity
     */
    public static Intent newInstance(final Context context) {
        final Intent intent = new Intent(context,
                CameraAppCompatActivity.class);
        return intent;
    }

    /**
     * Registration happens in the constructor because registerForActivityResult must be called
     * before the activity reaches STARTED. activityResultCallback is already set at this point,
     * because Java runs field initializers before the constructor body.
     */
    public CameraAppCompatActivity() {
        ActivityResultLauncher<Intent> r = this.registerForActivityResult(new CaptureComponentContract(), activityResultCallback);
        mStartReview = r;
        r = this.registerForActivityResult(new CaptureComponentContract(), activityResultCallback);
        mStartAnalysis = r;
    }

    private final ActivityResultLauncher<Intent> mStartReview;
    private final ActivityResultLauncher<Intent> mStartAnalysis;
    /**
     * A child error ends this screen with result code 2 and EXTRA_OUT_ERROR. RESULT_OK forwards
     * the child's intent unchanged. Any other code, such as a cancel, leaves the camera open.
     */
    private final ActivityResultCallback<CaptureComponentContract.Result> activityResultCallback = new ActivityResultCallback<CaptureComponentContract.Result>() {
        @Override
        public void onActivityResult(CaptureComponentContract.Result result) {
            if(result.getError() != null){
                Intent intent = new Intent();
                intent.putExtra("EXTRA_OUT_ERROR", result.getError());
                setResult(2, intent);
                finish();
            } else if(result.getResultCode() == RESULT_OK){
                setResult(RESULT_OK, result.getIntent());
                finish();
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title string is looked up by resource name through GiniPlugin.
        getSupportActionBar().setTitle(GiniPlugin.getAppResource(this,"gc_title_camera","string"));

        // The handler gets both launchers, and the results of the screens it starts come back to
        // activityResultCallback.
        mCameraScreenHandler = new CameraScreenHandler(this, mStartReview, mStartAnalysis);
        mCameraScreenHandler.onCreate(savedInstanceState);

        mCameraActivity = this;

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCameraActivity == this) {
            mCameraActivity = null;
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mCameraScreenHandler.onNewIntent(intent);
    }

    @Override
    public void onDocumentAvailable(Document document) {
        mCameraScreenHandler.onDocumentAvailable(document);
    }

    @Override
    public void onProceedToMultiPageReviewScreen(GiniCaptureMultiPageDocument giniCaptureMultiPageDocument) {
        mCameraScreenHandler.onProceedToMultiPageReviewScreen(giniCaptureMultiPageDocument);
    }

    @Override
    public void onCheckImportedDocument(Document document, net.melviren.android.capture.camera.e.a callback) {
       mCameraScreenHandler.onCheckImportedDocument(document, callback);
    }

    /**
     * Shows the activity indicator first, then calls j on the QR document. On success the caller
     * gets RESULT_OK with TYPE QRCODE, the document, its bytes as Base64 and an empty error
     * message.
     */
    @Override
    public void onQRCodeAvailable(QRCodeDocument qrCodeDocument) {
        showActivityIndicatorAndDisableInteraction();
        // False only when qrCodeDocument is null, in which case no result is set.
        if(qrCodeDocument instanceof QRCodeDocument){
            qrCodeDocument.j(this, new ResultCallback<byte[], Exception>() {
                @Override
                public void onSuccess(byte[] result) {
                    Intent intent = new Intent();
                    intent.putExtra("TYPE", "QRCODE");
                    intent.putExtra("GC_EXTRA_IN_DOCUMENT", qrCodeDocument);
                    // Base64.DEFAULT inserts line breaks into long output, so the caller receives
                    // wrapped text.
                    intent.putExtra("DATA", Base64.encodeToString(result, Base64.DEFAULT));
                    intent.putExtra("GC_EXTRA_IN_DOCUMENT_ANALYSIS_ERROR_MESSAGE", "");
                    setResult(RESULT_OK,intent);
                    finish();
                }

                @Override
                public void onCancelled() {
                    Log.i("erorr", "");
                }

                @Override
                public void onError(Exception exception) {
                    // A failure in j returns RESULT_CANCELED with an empty intent.
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onError(GiniCaptureError error) {
        mCameraScreenHandler.onError(error);
    }

    @Override
    public void onBackPressed() {
        // When the handler reports the back press as consumed, the default back behaviour is
        // skipped.
        if (mCameraScreenHandler.onBackPressed()){
            return;
        }
        super.onBackPressed();
    }
}
