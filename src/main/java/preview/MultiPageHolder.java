package preview;

import net.melviren.android.capture.document.ImageMultiPageDocument;

/**
 * Holds at most one document; clear leaves getDocument returning null until set again.
 */
public class MultiPageHolder {

    private ImageMultiPageDocument document;

    public ImageMultiPageDocument getDocument() {
        return document;
    }

    public void setDocument(final ImageMultiPageDocument document) {
        this.document = document;
    }

    public void clear() {
        document = null;
    }
}
