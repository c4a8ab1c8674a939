package ce;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): one device requirement of
 * the camera screen and whether it is met.
 */
public class p_2 {
    private final String mName;
    private final boolean mFulfilled;
    private final String mDetails;

    p_2(String name, boolean fulfilled, String details) {
        mName = name;
        mFulfilled = fulfilled;
        mDetails = details;
    }

    public boolean c() {
        return mFulfilled;
    }

    public String b() {
        return mName;
    }

    public String a() {
        return mDetails;
    }
}
