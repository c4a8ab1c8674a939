package ui.onboarding;

import java.util.List;

import net.melviren.android.capture.onboarding.OnboardingPage;

import view.BaseView;

/**
 * Factory to create a pager adapter which is used to display {@link OnboardingPage}s to the user.
 */
public interface OnboardingPagerFactory extends BaseView {
    /**
     * @param pages list of {@link OnboardingPage}
     * @return pagerAdapter
     */

    androidx.viewpager.widget.PagerAdapter createPagerAdapter(final List<OnboardingPage> pages);
}
