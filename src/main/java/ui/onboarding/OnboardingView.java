package ui.onboarding;

/**
 * A view that an {@link OnboardingBinder} binds.
 */
public interface OnboardingView {
}
