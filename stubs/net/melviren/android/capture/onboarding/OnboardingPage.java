package net.melviren.android.capture.onboarding;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): one page of the hints
 * that the camera screen shows at its first start.
 */
public class OnboardingPage {
    private final int mTextResource;
    private final int mImageResource;

    public OnboardingPage(int textResource, int imageResource) {
        mTextResource = textResource;
        mImageResource = imageResource;
    }

    public int getTextResource() {
        return mTextResource;
    }

    public int getImageResource() {
        return mImageResource;
    }
}
