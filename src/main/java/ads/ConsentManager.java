package ads;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import ad.bridge.ResultListener;

/**
 * Gathers the user's ad consent: updates the consent state, then shows the consent form if one
 * is required. The listener gets the form error, or null.
 */
public final class ConsentManager {

    public void requestConsent(Activity activity, ResultListener listener) {
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        AdLog.logWithTag(AdTags.CONSENT, "request consent update");
        consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                    AdLog.logWithTag(AdTags.CONSENT, "consent status[" + consentInformation.getConsentStatus() + "] error[" + formError + "]");
                    listener.onResult(formError);
                }),
                requestError -> {
                    AdLog.logWithTag(AdTags.CONSENT, "consent update failed " + requestError.getMessage());
                    listener.onResult(requestError);
                });
    }
}
