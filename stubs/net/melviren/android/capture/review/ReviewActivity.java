package net.melviren.android.capture.review;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.bundle.ImageInput;
import eu.fennonex.hvbapptan.R;

import net.melviren.android.capture.Document;
import net.melviren.android.capture.GiniCaptureError;
import preview.DocumentLoaderFactory;

/**
 * Stand-in for the document-capture SDK's review screen (outside code that can't be had): shows the
 * document of the extra GC_EXTRA_IN_DOCUMENT, rendered through the app's page loaders ({@link
 * DocumentLoaderFactory}); its button hands the document on to the app.
 */
public abstract class ReviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gc_activity_review);
        Document document = getIntent().getParcelableExtra("GC_EXTRA_IN_DOCUMENT");
        ImageView image = findViewById(R.id.gc_image_review);
        DisplayMetrics screen = getResources().getDisplayMetrics();
        DocumentLoaderFactory.create(document).renderPage(this, new ImageInput(screen.widthPixels, screen.heightPixels),
                (bitmap, rotation) -> {
                    image.setImageBitmap(bitmap);
                    image.setRotation(rotation);
                });
        findViewById(R.id.gc_button_next).setOnClickListener(v -> onProceedToAnalysisScreen(document, null));
    }

    /** The up arrow closes the screen as the back key does. */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public abstract void onError(GiniCaptureError error);

    public abstract void onProceedToAnalysisScreen(Document document, String documentError);
}
