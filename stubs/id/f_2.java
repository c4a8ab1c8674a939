package id;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): the failed import
 * validation, with its reason; a file that cannot be read has no reason.
 */
public class f_2 extends Exception {

    public enum Reason {
        TOO_MANY_PDF_PAGES,
        TYPE_NOT_SUPPORTED,
        SIZE_TOO_LARGE
    }

    private final Reason mReason;

    public f_2(String message, Reason reason) {
        super(message);
        mReason = reason;
    }

    public Reason a() {
        return mReason;
    }
}
