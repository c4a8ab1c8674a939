package net.melviren.android.capture;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import id.ResultCallback;
import id.b_2;
import id.f_2;
import net.melviren.android.capture.document.ImageDocument;
import net.melviren.android.capture.document.PdfDocument;
import net.melviren.android.capture.internal.camera.photo.Photo;
import net.melviren.android.capture.onboarding.OnboardingPage;
import photo.DocumentPhotoTask;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): its settings, built by
 * {@link a_3}, the import of a shared file (type, at most 10 MB, at most 10 PDF pages) and, while
 * settings exist, the cache of decoded pictures.
 */
public class a_2 {
    static final long MAX_FILE_SIZE = 10L * 1024 * 1024;
    static final int MAX_PDF_PAGES = 10;

    private static a_2 sInstance;

    public final b_2 importFileTypes;
    public final boolean fileImport;
    public final boolean qrCodeScanning;
    public final boolean multiPage;
    public final boolean onboardingAtFirstRun;
    public final ArrayList<OnboardingPage> onboardingPages;
    private final a_4 mInternal = new a_4();

    private a_2(a_3 builder) {
        importFileTypes = builder.mImportFileTypes;
        fileImport = builder.mFileImport;
        qrCodeScanning = builder.mQrCodeScanning;
        multiPage = builder.mMultiPage;
        onboardingAtFirstRun = builder.mOnboardingAtFirstRun;
        onboardingPages = builder.mOnboardingPages;
    }

    public static a_3 C() {
        return new a_3();
    }

    /** The settings last built, or the defaults when none were. */
    public static a_2 instance() {
        return sInstance != null ? sInstance : C().d();
    }

    /** Whether settings were built and not dropped since. */
    public static boolean u() {
        return sInstance != null;
    }

    /** The settings last built; null when none are. */
    public static a_2 r() {
        return sInstance;
    }

    public a_4 v() {
        return mInternal;
    }

    /** The SDK's inner parts that live as long as its settings. */
    public static final class a_4 {
        private final a_5 mPhotoCache = new a_5();

        public a_5 g() {
            return mPhotoCache;
        }
    }

    /** The pictures of image documents, decoded once and kept by file. */
    public static final class a_5 {
        private final Map<String, Photo> mPhotos = new HashMap<>();

        public void p(Context context, ImageDocument document, ResultCallback<Photo, Exception> callback) {
            String key = document.file().getAbsolutePath();
            Photo photo = mPhotos.get(key);
            if (photo != null) {
                callback.onSuccess(photo);
                return;
            }
            new DocumentPhotoTask(new ResultCallback<Photo, Exception>() {
                @Override
                public void onSuccess(Photo result) {
                    mPhotos.put(key, result);
                    callback.onSuccess(result);
                }

                @Override
                public void onCancelled() {
                    callback.onCancelled();
                }

                @Override
                public void onError(Exception error) {
                    callback.onError(error);
                }
            }).execute(document);
        }
    }

    /** Drops the settings and the files of earlier documents. */
    public static void d(Context context) {
        sInstance = null;
        File[] files = documentDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Where captured and imported documents are kept. */
    public static File documentDir(Context context) {
        File dir = new File(context.getCacheDir(), "capture");
        dir.mkdirs();
        return dir;
    }

    /**
     * Imports the file that a VIEW or SEND intent shares and returns the intent of the screen that
     * takes it: the analysis screen for a PDF, else the review screen.
     */
    public static Intent g(Intent intent, Context context, Class<?> reviewActivity, Class<?> analysisActivity) throws f_2 {
        Uri uri = intent.getData();
        ClipData clip = intent.getClipData();
        if (uri == null && clip != null && clip.getItemCount() > 0) {
            uri = clip.getItemAt(0).getUri();
        }
        if (uri == null) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        if (uri == null) {
            throw new f_2("The intent shares no file", null);
        }
        String type = context.getContentResolver().getType(uri);
        Document document = importDocument(context, uri, type != null ? type : intent.getType());
        boolean pdf = document.getType() == Document.Type.PDF;
        Intent screen = new Intent(context, pdf ? analysisActivity : reviewActivity);
        screen.putExtra("GC_EXTRA_IN_DOCUMENT", document);
        if (!pdf) {
            screen.putExtra("GC_EXTRA_IN_ANALYSIS_ACTIVITY", new Intent(context, analysisActivity));
        }
        return screen;
    }

    /** Copies the file into the document folder after checking its type, size and pages. */
    public static Document importDocument(Context context, Uri uri, String mimeType) throws f_2 {
        if (!instance().importFileTypes.accepts(mimeType)) {
            throw new f_2("Type not supported: " + mimeType, f_2.Reason.TYPE_NOT_SUPPORTED);
        }
        boolean pdf = mimeType.equals("application/pdf");
        File file = new File(documentDir(context), "import-" + System.nanoTime() + (pdf ? ".pdf" : ".img"));
        try {
            copy(context, uri, file);
            if (!pdf) {
                return new ImageDocument(file);
            }
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(fd)) {
                if (renderer.getPageCount() > MAX_PDF_PAGES) {
                    throw new f_2("Too many pages: " + renderer.getPageCount(), f_2.Reason.TOO_MANY_PDF_PAGES);
                }
            }
            return new PdfDocument(file);
        } catch (IOException e) {
            file.delete();
            throw new f_2("Cannot read the file: " + e.getMessage(), null);
        } catch (f_2 e) {
            file.delete();
            throw e;
        }
    }

    private static void copy(Context context, Uri uri, File file) throws IOException, f_2 {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("No stream for " + uri);
            }
            byte[] buffer = new byte[64 * 1024];
            long size = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                size += n;
                if (size > MAX_FILE_SIZE) {
                    throw new f_2("File larger than 10 MB", f_2.Reason.SIZE_TOO_LARGE);
                }
                out.write(buffer, 0, n);
            }
        }
    }

    /** Builds the settings; one builder may be configured and built again. */
    public static final class a_3 {
        private b_2 mImportFileTypes = b_2.PDF_AND_IMAGES;
        private boolean mFileImport;
        private boolean mQrCodeScanning;
        private boolean mMultiPage;
        private boolean mOnboardingAtFirstRun;
        private ArrayList<OnboardingPage> mOnboardingPages = new ArrayList<>();

        /** The file types that the import accepts. */
        public a_3 v(b_2 importFileTypes) {
            mImportFileTypes = importFileTypes;
            return this;
        }

        /** Whether the camera screen offers the file import. */
        public a_3 w(boolean fileImport) {
            mFileImport = fileImport;
            return this;
        }

        /** Whether the camera looks for QR codes in its pictures. */
        public a_3 y(boolean qrCodeScanning) {
            mQrCodeScanning = qrCodeScanning;
            return this;
        }

        /** Whether pictures are taken as pages of a multi-page document. */
        public a_3 x(boolean multiPage) {
            mMultiPage = multiPage;
            return this;
        }

        public a_3 u(ArrayList<OnboardingPage> onboardingPages) {
            mOnboardingPages = onboardingPages;
            return this;
        }

        /** Whether the camera screen shows the onboarding pages at its first start. */
        public a_3 z(boolean onboardingAtFirstRun) {
            mOnboardingAtFirstRun = onboardingAtFirstRun;
            return this;
        }

        public a_2 d() {
            sInstance = new a_2(this);
            return sInstance;
        }
    }
}
