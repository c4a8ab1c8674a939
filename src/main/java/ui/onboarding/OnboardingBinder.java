package ui.onboarding;

/**
 * interface to bind an {@link OnboardingView}
 */

public interface OnboardingBinder {
    /**
     * @param onboardingView the view to bind
     */
    void bind(final OnboardingView onboardingView);
}
