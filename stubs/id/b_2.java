package id;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): the file types that the
 * document import accepts.
 */
public enum b_2 {
    PDF_AND_IMAGES;

    /** PDFs and every image type are accepted. */
    public boolean accepts(String mimeType) {
        return mimeType != null && (mimeType.equals("application/pdf") || mimeType.startsWith("image/"));
    }
}
