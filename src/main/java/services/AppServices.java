package services;

import com.melvovio.isubway.onboarding.OnboardingManager;

/**
 * The app's services, for code that reaches them without their types.
 */
public final class AppServices {
    public static final AppServices instance = new AppServices();

    public final Object onboarding = OnboardingManager.getInstance();
}
