package uc.talvarix.plugin.review;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;

import net.melviren.android.capture.GiniCaptureError;

import uc.talvarix.plugin.GiniPlugin;

/**
 * Takes the review screen's callbacks; an error goes back to the camera screen with result code 2
 * and EXTRA_OUT_ERROR. The review screen hands its document on itself (onAnalyzeDocument).
 */
public class ReviewScreenHandler {
    private final ReviewAppCompatActivity mActivity;

    public ReviewScreenHandler(ReviewAppCompatActivity activity, ActivityResultLauncher<Intent> startAnalysis) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void onError(GiniCaptureError error) {
        Intent intent = new Intent();
        intent.putExtra(GiniPlugin.EXTRA_OUT_ERROR, error);
        mActivity.setResult(GiniPlugin.RESULT_ERROR, intent);
        mActivity.finish();
    }
}
