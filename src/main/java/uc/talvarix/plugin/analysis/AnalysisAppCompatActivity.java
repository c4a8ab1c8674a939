/*
 * Takes a document from the launch extras and, when it is a PDF, writes its bytes to a file in app
 * storage and returns the file path to the caller through setResult. Analysis callbacks from the
 * base activity are passed on to AnalysisScreenHandler. The COUNTER extra tracks restarts: the
 * first run hands the document back with COUNTER 1 so the caller can launch again. A public static
 * field holds the live instance, and closemAnalysisAppCompatActivity lets other code finish it.
 */
package uc.talvarix.plugin.analysis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import eu.fennonex.hvbapptan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import id.ResultCallback;

import net.melviren.android.capture.Document;
import net.melviren.android.capture.GiniCaptureError;
import net.melviren.android.capture.analysis.AnalysisActivity;
import net.melviren.android.capture.analysis.AnalysisFragmentCompat;
import net.melviren.android.capture.document.PdfDocument;
import net.melviren.android.capture.network.model.GiniCaptureCompoundExtraction;
import net.melviren.android.capture.network.model.GiniCaptureReturnReason;
import net.melviren.android.capture.network.model.GiniCaptureSpecificExtraction;

public class AnalysisAppCompatActivity extends AnalysisActivity {
    private static final String TAG = "AnalysisActivity";

    private AnalysisFragmentCompat mFragment;

    private Document mDocument;
    private Intent mAnalyzeDocumentActivityIntent;
    private String mAnalysisErrorMessage;
    private boolean mNoExtractionsFound;
    private AnalysisScreenHandler mAnalysisScreenHandler;
    private static final double MAX_MEGAPX = 3000000;
    private static final double MAX_SIZE = 2500000;
    /**
     * Byte limit for the written PDF: a file longer than 2,000,000 bytes ends the screen with
     * result code 2 and ERROR set to MAX_SIZE.
     */
    private static final double MAX_SIZE_PDF = 2000000;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so a
     * newer instance created before an older one is destroyed keeps its reference.
     */
    public static AnalysisAppCompatActivity mAnalysisAppCompatActivity;
    /**
     * Read from the COUNTER extra and 0 when that extra is absent, as it is for intents built by
     * newInstance.
     */
    private int countRestart = 0;
    /**
     * The full launch extras are kept so the error message can be passed back when the first run
     * hands the document to the caller.
     */
    private Bundle oldExtras;

    public AnalysisAppCompatActivity() {}

    /**
     * The extra keys match the ones readExtras reads; COUNTER is not set, so a launch from here
     * counts as the first run.
     */
    public static Intent newInstance(Document document, String defaultDocumentErrorMessage, Context context) {
        final Intent intent = new Intent(context, AnalysisAppCompatActivity.class);
        intent.putExtra("GC_EXTRA_IN_DOCUMENT", document);
        intent.putExtra("GC_EXTRA_IN_DOCUMENT_ANALYSIS_ERROR_MESSAGE", defaultDocumentErrorMessage);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnalysisScreenHandler = new AnalysisScreenHandler(this);
        mAnalysisScreenHandler.onCreate(savedInstanceState);
        readExtras();
        mAnalysisAppCompatActivity = this;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAnalysisAppCompatActivity == this) {
            mAnalysisAppCompatActivity = null;
        }
    }
    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // The progress bar becomes visible only once the enter animation has finished.
        ProgressBar progressBar = findViewById(R.id.gc_progress_activity);
        progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void onExtractionsAvailable(Map<String, GiniCaptureSpecificExtraction> extractions, Map<String, GiniCaptureCompoundExtraction> compoundExtractions, List<GiniCaptureReturnReason> returnReasons) {
        mAnalysisScreenHandler.onExtractionsAvailable(extractions, compoundExtractions, returnReasons);
    }

    @Override
    public void onError(GiniCaptureError error) {
        mAnalysisScreenHandler.onError(error);

    }
    @Override
    public void onProceedToNoExtractionsScreen(Document document) {
        mAnalysisScreenHandler.onProceedToNoExtractionsScreen(document);
    }
    @Override
    public void onDefaultPDFAppAlertDialogCancelled() {
        mAnalysisScreenHandler.onDefaultPDFAppAlertDialogCancelled();
    }

    /**
     * Writes the document bytes to the same ginitemp.pdf file on every call, overwriting earlier
     * data, and builds the result intent. For example, with countRestart 0 and a 1,500,000-byte
     * file, the caller gets RESULT_OK with FILE_PATH, the document, the error message and COUNTER
     * 1.
     */
    private void onAnalyzeDocument(final Document document){
        Log.e(TAG,"onAnalyzeDocument");
          final Intent intent = new Intent();
          if (document.getData() != null) {
            File fullBitmapFile;
            FileOutputStream fullBitmapOutputStream;
            try {
                Log.e(TAG, "document is not null");

                fullBitmapFile = new File(getFilesDir().getPath() + "/ginitemp.pdf");

                fullBitmapOutputStream = new FileOutputStream(fullBitmapFile);
                fullBitmapOutputStream.write(document.getData());

               intent.putExtra("DOCUMENT_TYPE", "PDF");
               // The length is read after the write, so it reflects this document. The ERROR extra
               // set here also stops the restart branch below from replacing result code 2.
               if (fullBitmapFile.length() > MAX_SIZE_PDF) {
                    intent.putExtra("ERROR", "MAX_SIZE");
                    setResult(2, intent);
                    finish();
                }
                fullBitmapOutputStream.flush();
                fullBitmapOutputStream.close();

                Log.e(TAG, "path: "+fullBitmapFile.getAbsolutePath() );
                intent.putExtra("FILE_PATH", fullBitmapFile.getAbsolutePath());

            } catch (IOException e) {
                e.printStackTrace();
                setResult(RESULT_CANCELED, intent);
                finish();
                return;
            }
            intent.putExtra("TYPE", "IMAGE");
              // Only the first run hands the document back so the caller can restart the flow; a file
              // over the size limit keeps its error result
              if(countRestart == 0 && !intent.hasExtra("ERROR")) {
                  intent.putExtra("GC_EXTRA_IN_DOCUMENT", document);
                  // oldExtras was stored by readExtras before the asynchronous callback that leads
                  // here could run.
                  intent.putExtra("GC_EXTRA_IN_DOCUMENT_ANALYSIS_ERROR_MESSAGE", oldExtras.getString("GC_EXTRA_IN_DOCUMENT_ANALYSIS_ERROR_MESSAGE"));
                  intent.putExtra("COUNTER", countRestart+1);
                  setResult(RESULT_OK, intent);
                  finish();
                  Log.e(TAG,"countRestart is zero: Restart");
              } else {
                  // Later runs set no result here and leave the activity open; it can be finished
                  // through closemAnalysisAppCompatActivity.
                  Log.e(TAG,"countRestart is not zero, waiting for kill");
              }

        } else {
            // A document without data gives RESULT_CANCELED.
            Log.e("Review", "document is null");
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }
    /**
     * Stores the document, the restart count and the extras. For a PdfDocument it calls j with a
     * callback whose success path runs onAnalyzeDocument on mDocument. The remaining extras are
     * read right after that call, without waiting for the callback. For other document types,
     * nothing here starts onAnalyzeDocument.
     */
    private void readExtras(){
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mDocument = extras.getParcelable("GC_EXTRA_IN_DOCUMENT");
            countRestart = getIntent().getIntExtra("COUNTER", 0);
            oldExtras = getIntent().getExtras();
              if(mDocument instanceof PdfDocument){
                  PdfDocument pdfDoc = (PdfDocument)  mDocument;
                  pdfDoc.j(this, new ResultCallback<byte[], Exception>() {
                      @Override
                      public void onSuccess(byte[] result) {
                        onAnalyzeDocument(mDocument);
                      }

                      @Override
                      public void onCancelled() {
                          Log.i("erorr", "");
                      }

                      @Override
                      public void onError(Exception exception) {
                          Log.i("erorr", "");
                          setResult(RESULT_CANCELED);
                          finish();
                      }
                  });
              }
            mAnalyzeDocumentActivityIntent = extras
                    .getParcelable("GC_EXTRA_IN_ANALYSIS_ACTIVITY");
            mAnalysisErrorMessage = extras
                    .getString("GC_EXTRA_IN_DOCUMENT_ANALYSIS_ERROR_MESSAGE");
        }
    }
    /**
     * Gives code that holds the static instance a way to finish this screen.
     */
    public void closemAnalysisAppCompatActivity(){
        finish();
    }
}
