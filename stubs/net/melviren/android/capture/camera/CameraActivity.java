package net.melviren.android.capture.camera;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import eu.fennonex.hvbapptan.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import id.f_2;
import net.melviren.android.capture.Document;
import net.melviren.android.capture.GiniCaptureError;
import net.melviren.android.capture.a_2;
import net.melviren.android.capture.document.GiniCaptureMultiPageDocument;
import net.melviren.android.capture.document.ImageDocument;
import net.melviren.android.capture.document.QRCodeDocument;
import net.melviren.android.capture.onboarding.OnboardingPage;
import qrcode.QRCodeDetectorTask;

/**
 * Stand-in for the document-capture SDK's camera screen (outside code that can't be had). The camera
 * is a device: the shutter takes its picture from the image file that the system property
 * {@value #PICTURE_PROPERTY} names. The import button picks an image or a PDF. Results go to the
 * app through the callbacks of {@link e}.
 */
public abstract class CameraActivity extends AppCompatActivity implements e {
    public static final String PICTURE_PROPERTY = "capture.camera.picture";
    private static final String PREFERENCES = "capture";
    private static final String ONBOARDING_SHOWN = "onboarding_shown";

    private View mShutter;
    private View mImport;
    private View mIndicator;

    private final ActivityResultLauncher<String[]> mImportLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::onFileChosen);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gc_activity_camera);
        mShutter = findViewById(R.id.gc_button_camera_trigger);
        mImport = findViewById(R.id.gc_button_import_document);
        mIndicator = findViewById(R.id.gc_activity_indicator);
        a_2 settings = a_2.instance();
        mImport.setVisibility(settings.fileImport ? View.VISIBLE : View.GONE);
        mShutter.setOnClickListener(v -> takePicture(settings));
        mImport.setOnClickListener(v -> mImportLauncher.launch(new String[] {"application/pdf", "image/*"}));
        if (savedInstanceState == null && settings.onboardingAtFirstRun) {
            showOnboardingOnce(settings.onboardingPages);
        }
    }

    /** The up arrow closes the screen as the back key does. */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void showActivityIndicatorAndDisableInteraction() {
        mIndicator.setVisibility(View.VISIBLE);
        mShutter.setEnabled(false);
        mImport.setEnabled(false);
    }

    public boolean isActivityIndicatorShown() {
        return mIndicator.getVisibility() == View.VISIBLE;
    }

    private void takePicture(a_2 settings) {
        String path = System.getProperty(PICTURE_PROPERTY);
        Bitmap picture = path != null ? BitmapFactory.decodeFile(path) : null;
        if (picture == null) {
            onError(new GiniCaptureError(GiniCaptureError.ErrorCode.CAMERA_SHOT_FAILED, "No picture in " + path));
            return;
        }
        try {
            String qrCode = settings.qrCodeScanning ? new QRCodeDetectorTask().detect(picture) : null;
            File file = new File(a_2.documentDir(this), "picture-" + System.nanoTime());
            if (qrCode != null) {
                Files.write(file.toPath(), qrCode.getBytes(StandardCharsets.UTF_8));
                onQRCodeAvailable(new QRCodeDocument(file));
                return;
            }
            Files.copy(new File(path).toPath(), file.toPath());
            if (settings.multiPage) {
                onProceedToMultiPageReviewScreen(new GiniCaptureMultiPageDocument(file));
            } else {
                onDocumentAvailable(new ImageDocument(file));
            }
        } catch (IOException e) {
            onError(new GiniCaptureError(GiniCaptureError.ErrorCode.CAMERA_SHOT_FAILED, e.getMessage()));
        }
    }

    private void onFileChosen(Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            Document document = a_2.importDocument(this, uri, getContentResolver().getType(uri));
            onCheckImportedDocument(document, () -> onDocumentAvailable(document));
        } catch (f_2 e) {
            onError(new GiniCaptureError(GiniCaptureError.ErrorCode.IMPORT, e.getMessage()));
        }
    }

    private void showOnboardingOnce(List<OnboardingPage> pages) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (pages.isEmpty() || preferences.getBoolean(ONBOARDING_SHOWN, false)) {
            return;
        }
        preferences.edit().putBoolean(ONBOARDING_SHOWN, true).apply();
        showOnboardingPage(pages, 0);
    }

    private void showOnboardingPage(List<OnboardingPage> pages, int index) {
        OnboardingPage page = pages.get(index);
        new AlertDialog.Builder(this)
                .setIcon(page.getImageResource())
                .setMessage(page.getTextResource())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (index + 1 < pages.size()) {
                        showOnboardingPage(pages, index + 1);
                    }
                })
                .show();
    }
}
