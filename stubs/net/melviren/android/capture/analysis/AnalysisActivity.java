package net.melviren.android.capture.analysis;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import eu.fennonex.hvbapptan.R;

import java.util.List;
import java.util.Map;

import net.melviren.android.capture.Document;
import net.melviren.android.capture.GiniCaptureError;
import net.melviren.android.capture.network.model.GiniCaptureCompoundExtraction;
import net.melviren.android.capture.network.model.GiniCaptureReturnReason;
import net.melviren.android.capture.network.model.GiniCaptureSpecificExtraction;

/**
 * Stand-in for the document-capture SDK's analysis screen (outside code that can't be had): a wait
 * screen with the progress bar gc_progress_activity. No analysis service answers here, so the app
 * or its web page closes it.
 */
public abstract class AnalysisActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gc_activity_analysis);
    }

    /** The up arrow closes the screen as the back key does. */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public abstract void onExtractionsAvailable(Map<String, GiniCaptureSpecificExtraction> extractions,
            Map<String, GiniCaptureCompoundExtraction> compoundExtractions, List<GiniCaptureReturnReason> returnReasons);

    public abstract void onError(GiniCaptureError error);

    public abstract void onProceedToNoExtractionsScreen(Document document);

    public abstract void onDefaultPDFAppAlertDialogCancelled();
}
