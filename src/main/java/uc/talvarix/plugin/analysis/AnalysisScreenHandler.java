package uc.talvarix.plugin.analysis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

import net.melviren.android.capture.Document;
import net.melviren.android.capture.GiniCaptureError;
import net.melviren.android.capture.network.model.GiniCaptureCompoundExtraction;
import net.melviren.android.capture.network.model.GiniCaptureReturnReason;
import net.melviren.android.capture.network.model.GiniCaptureSpecificExtraction;

import uc.talvarix.plugin.GiniPlugin;

/**
 * Takes the analysis screen's callbacks. The document's data goes to the web page, which reads the
 * invoice itself, so every outcome of the library's own analysis only closes the screen; an error
 * goes back with result code 2 and EXTRA_OUT_ERROR.
 */
public class AnalysisScreenHandler {
    private final AnalysisAppCompatActivity mActivity;

    public AnalysisScreenHandler(AnalysisAppCompatActivity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void onExtractionsAvailable(Map<String, GiniCaptureSpecificExtraction> extractions,
                                       Map<String, GiniCaptureCompoundExtraction> compoundExtractions,
                                       List<GiniCaptureReturnReason> returnReasons) {
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    public void onError(GiniCaptureError error) {
        Intent intent = new Intent();
        intent.putExtra(GiniPlugin.EXTRA_OUT_ERROR, error);
        mActivity.setResult(GiniPlugin.RESULT_ERROR, intent);
        mActivity.finish();
    }

    public void onProceedToNoExtractionsScreen(Document document) {
        mActivity.finish();
    }

    public void onDefaultPDFAppAlertDialogCancelled() {
        mActivity.finish();
    }
}
