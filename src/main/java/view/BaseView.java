package view;

/**
 * Base type of the screens' view contracts ({@link ui.onboarding.OnboardingPagerFactory}).
 */
public interface BaseView {
}
