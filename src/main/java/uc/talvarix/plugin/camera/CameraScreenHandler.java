package uc.talvarix.plugin.camera;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;

import net.melviren.android.capture.Document;
import net.melviren.android.capture.GiniCaptureError;
import net.melviren.android.capture.camera.e;
import net.melviren.android.capture.document.GiniCaptureMultiPageDocument;

import uc.talvarix.plugin.GiniPlugin;
import uc.talvarix.plugin.analysis.AnalysisAppCompatActivity;
import uc.talvarix.plugin.review.ReviewAppCompatActivity;

/**
 * Takes the camera screen's callbacks: a picture goes to the review screen, a PDF straight to the
 * analysis screen, and an error back to the caller with result code 2 and EXTRA_OUT_ERROR.
 */
public class CameraScreenHandler {
    private final CameraAppCompatActivity mActivity;
    private final ActivityResultLauncher<Intent> mStartReview;
    private final ActivityResultLauncher<Intent> mStartAnalysis;

    public CameraScreenHandler(CameraAppCompatActivity activity, ActivityResultLauncher<Intent> startReview,
                               ActivityResultLauncher<Intent> startAnalysis) {
        mActivity = activity;
        mStartReview = startReview;
        mStartAnalysis = startAnalysis;
    }

    public void onCreate(Bundle savedInstanceState) {
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void onNewIntent(Intent intent) {
        mActivity.setIntent(intent);
    }

    public void onDocumentAvailable(Document document) {
        if (document.getType() == Document.Type.PDF) {
            mStartAnalysis.launch(AnalysisAppCompatActivity.newInstance(document, null, mActivity));
        } else {
            mStartReview.launch(ReviewAppCompatActivity.newInstance(document, mActivity));
        }
    }

    public void onProceedToMultiPageReviewScreen(GiniCaptureMultiPageDocument document) {
        mStartReview.launch(ReviewAppCompatActivity.newInstance(document, mActivity));
    }

    /** The plugin checks nothing beyond the import validation, so every document goes on. */
    public void onCheckImportedDocument(Document document, e.a callback) {
        callback.a();
    }

    public void onError(GiniCaptureError error) {
        Intent intent = new Intent();
        intent.putExtra(GiniPlugin.EXTRA_OUT_ERROR, error);
        mActivity.setResult(GiniPlugin.RESULT_ERROR, intent);
        mActivity.finish();
    }

    /** While a document is being processed the screen takes no input, the back key included. */
    public boolean onBackPressed() {
        return mActivity.isActivityIndicatorShown();
    }
}
