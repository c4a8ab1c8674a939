/*
 * Extends the capture library's review screen so that, when the user proceeds to analysis, the
 * document is written to a file in the app's files directory and handed back to the caller instead
 * of being analysed here. onCreate reads the launch extras, creates a ReviewScreenHandler with a
 * launcher for CaptureComponentContract, and records the static instance and the COUNTER extra.
 * onProceedToAnalysisScreen puts the document on the nested analysis intent and passes it to
 * onAnalyzeDocument. That method stores a PDF as is, or re-encodes an image as JPEG after
 * shrinking it past the limits, and sets a result carrying the file path and type.
 */
package uc.talvarix.plugin.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import org.slf4j.LoggerFactory;
import org.slf4j.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.melviren.android.capture.Document;
import net.melviren.android.capture.GiniCaptureError;
import net.melviren.android.capture.analysis.AnalysisActivity;
import net.melviren.android.capture.camera.CameraActivity;
import net.melviren.android.capture.review.ReviewActivity;

import uc.talvarix.plugin.CaptureComponentContract;
import uc.talvarix.plugin.GiniPlugin;

public class ReviewAppCompatActivity extends ReviewActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to the destroyed
     * instance, so a newer instance is never cleared by an older one.
     */
    public static ReviewAppCompatActivity mReviewActivity;

    private static final Logger LOGGER = LoggerFactory.getLogger(AnalysisActivity.class);

    private static final String TAG = "AnalysisActivity";
    /**
     * Pixel limit compared with width times height of the decoded image.
     */
    private static final double MAX_MEGAPX = 3000000.0;
    /**
     * Byte limit of 2,500,000 applied to the raw image data length.
     */
    private static final double MAX_SIZE = 2.5 *1000*1000;
    /**
     * Byte limit of 2,000,000 applied to the written PDF file.
     */
    private static final double MAX_SIZE_PDF = 2*1000*1000;
    private Intent mAnalyzeDocumentActivityIntent;
    private ReviewScreenHandler mReviewScreenHandler;
    private Bundle oldExtras;
    /**
     * Taken from the COUNTER extra of the launching intent, 0 when absent.
     */
    private int countRestart = 0;

    /**
     * An error result shows both error fields in a toast and finishes; RESULT_OK forwards the
     * returned intent; any other result code leaves this activity open.
     */
    private final ActivityResultCallback<CaptureComponentContract.Result> activityResultCallback =
            new ActivityResultCallback<CaptureComponentContract.Result>() {
                @Override
                public void onActivityResult(final CaptureComponentContract.Result result) {
                    if (result.getError() != null) {
                        Toast.makeText(ReviewAppCompatActivity.this, "Error: " + result.getError().a()
                                + " - " + result.getError().b(), Toast.LENGTH_LONG).show();
                        finish();
                    } else if (result.getResultCode() == RESULT_OK) {
                        // return the result
                        setResult(RESULT_OK, result.getIntent());
                        finish();
                    }
                }
            };
    /**
     * Registered as a field initializer because registration must happen before the activity is
     * started; handed to ReviewScreenHandler in onCreate.
     */
    private final ActivityResultLauncher<Intent> mStartAnalysis = registerForActivityResult(new
                    CaptureComponentContract(),
            activityResultCallback);

    /**
     * Create an intent that starts {@link ReviewAppCompatActivity}.
     *
     * @param document a document of type {@link net.melviren.android.capture.Document}
     * @param context  a valid context
     * @return an intent for {@link ReviewAppCompatActivity}
     */
    public static Intent newInstance(final Document document,
                                     final Context context) {
        Intent intent = new Intent(context, ReviewAppCompatActivity.class);
        intent.putExtra("GC_EXTRA_IN_DOCUMENT", document);
        // onCreate reads this nested intent back as mAnalyzeDocumentActivityIntent.
        intent.putExtra("GC_EXTRA_IN_ANALYSIS_ACTIVITY",
                new Intent(context, AnalysisActivity.class));
        // Gives the extras the library's class loader so the Document parcelable can be
        // unmarshalled.
        intent.setExtrasClassLoader(CameraActivity.class.getClassLoader());

        return intent;
    }


    /**
     * Get the ReviewActivity instance.
     *
     * <p>
     * <b>Warning:</b> This method may return null!
     * </p>
     *
     * @return The ReviewActivity instance.
     */
    public static ReviewActivity getInstance() {
        // Holds the last created instance; null until onCreate has run or after it is destroyed.
        return mReviewActivity;
    }


    private void onAnalyzeDocument(Document document) {
        Log.e(TAG, "onAnalyzeDocument");
        File f = null;
        Intent i = new Intent();
        FileOutputStream out = null;
        if (document.getData() != null) {
            Log.e(TAG, "document is not null");
            try {
                switch (document.getType()) {
                    case PDF:
                        // A fixed name, so each call overwrites the previous temporary file.
                        f = new File(getFilesDir().getPath() + "/ginitemp.pdf");
                        out = new FileOutputStream(f);
                        out.write(document.getData());
                        i.putExtra("DOCUMENT_TYPE", "PDF");
                        // finish() does not end this method, so the file path is still added
                        // below, and the ERROR extra keeps the later RESULT_OK branch from
                        // replacing this result code 2.
                        if (f.length() > MAX_SIZE_PDF) {
                            i.putExtra("ERROR", "MAX_SIZE");
                            setResult(2, i);
                            finish();
                        }
                        break;
                    case IMAGE:
                        f = new File(getFilesDir().getPath() + "/ginitemp.jpg");
                        Bitmap b = BitmapFactory.decodeByteArray(document.getData(), 0, document.getData().length);
                        double size = b.getWidth() * b.getHeight();
                        // Either limit triggers scaling; e.g. 2000x1000 is 2,000,000 px with
                        // 3,000,000 bytes, factor sqrt(min(1.5, 0.833)) = 0.913, giving 1825x912.
                        if (size > MAX_MEGAPX || document.getData().length > MAX_SIZE) {
                            // Scales both sides by the square root of the smaller of the pixel and
                            // byte ratios; e.g. 4000x3000 is 12,000,000 px, factor
                            // sqrt(3e6/12e6) = 0.5, giving 2000x1500 = 3,000,000 px.
                            double resizeFactor = Math.sqrt(Math.min(MAX_MEGAPX / size,
                                    MAX_SIZE / document.getData().length));
                            // The int cast truncates, so the scaled sides round down.
                            int newHeight = (int) (b.getHeight() * resizeFactor);
                            int newWidth = (int) (b.getWidth() * resizeFactor);
                            b = Bitmap.createScaledBitmap(b, newWidth, newHeight, true);
                        }
                        out = new FileOutputStream(f);
                        // Every image is re-encoded at JPEG quality 50, scaled or not; the
                        // resulting file size is not checked again.
                        b.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        i.putExtra("DOCUMENT_TYPE", "IMAGE");
                        break;
                }
                // out stays null only when the type matched neither case, and then no FILE_PATH is
                // added.
                if (out != null) {
                    out.flush();
                    out.close();
                    Log.e(TAG, "path: " + f.getAbsolutePath());
                    i.putExtra("FILE_PATH", f.getAbsolutePath());
                } else {
                    Log.e(TAG, "unknown file type");
                }
            } catch (IOException e) {
                // A write failure ends with RESULT_CANCELED, as no FILE_PATH can be returned.
                e.printStackTrace();
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
                setResult(Activity.RESULT_CANCELED, i);
                finish();
                return;
            }
            // Set to IMAGE for PDFs as well; DOCUMENT_TYPE is the extra that tells the two apart.
            i.putExtra("TYPE", "IMAGE");
            // COUNTER starts at 0 when absent, so only the first instance returns the document
            // with COUNTER set to 1 for the caller to relaunch this activity; a relaunched
            // instance sets no result here, nor does a file over the size limit, whose error stands.
            if (countRestart == 0 && !i.hasExtra("ERROR")) {
                i.putExtra("GC_EXTRA_IN_DOCUMENT", document);
                // oldExtras holds the launch extras captured in onCreate, so the message passed on
                // is the one this activity was started with.
                i.putExtra("GC_EXTRA_IN_DOCUMENT_ANALYSIS_ERROR_MESSAGE", oldExtras.getString("GC_EXTRA_IN_DOCUMENT_ANALYSIS_ERROR_MESSAGE"));
                i.putExtra("COUNTER", countRestart + 1);
                setResult(Activity.RESULT_OK, i);
                finish();
                Log.e(TAG, "countRestart is zero: Restart");
            } else {
                Log.e(TAG, "countRestart is not zero, waiting for kill");
            }

        } else {
            // Without data nothing is written, and the caller receives RESULT_CANCELED.
            Log.e("Review", "document is null");
            setResult(Activity.RESULT_CANCELED, i);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly; unless onAnalyzeDocument set a result earlier, the caller receives
        // RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Set only from the launch extras, which newInstance fills.
            mAnalyzeDocumentActivityIntent = extras.getParcelable(
                    "GC_EXTRA_IN_ANALYSIS_ACTIVITY");
        }

        // Resolves the title string by resource name through GiniPlugin.
        getSupportActionBar().setTitle(GiniPlugin.getAppResource(
                this, "gc_title_review", "string"));
        // The handler receives the launcher so it can start the capture contract, whose callback
        // above finishes this activity.
        mReviewScreenHandler = new ReviewScreenHandler(this, mStartAnalysis);
        mReviewScreenHandler.onCreate(savedInstanceState);
        mReviewActivity = this;
        // kept to restart ReviewAppCompatActivity
        oldExtras = getIntent().getExtras();
        // Read on every creation, so a relaunched instance sees the COUNTER value of 1 returned by
        // the first instance.
        countRestart = getIntent().getIntExtra("COUNTER", 0);
    }

    @Override
    protected void onDestroy() {
        if (mReviewActivity == this) {
            mReviewActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onError(final GiniCaptureError error) {
        // Error handling is left entirely to the handler.
        mReviewScreenHandler.onError(error);
    }

    @Override
    public void onProceedToAnalysisScreen(final Document document,
                                          final String documentError) {
        mAnalyzeDocumentActivityIntent.putExtra(
                "GC_EXTRA_IN_DOCUMENT", document);
        // A null error leaves any message already on the analysis intent unchanged.
        if (documentError != null) {
            mAnalyzeDocumentActivityIntent.putExtra(
                    "GC_EXTRA_IN_DOCUMENT_ANALYSIS_ERROR_MESSAGE",
                    documentError);
        }
        // The document is then written to a file and returned through this activity's own result.
        onAnalyzeDocument(document);
    }

}
