/*
 * Shows the paywall in a dialog styled by SubscriptionDialog and passes it this dialog's own
 * argument bundle, so both read the same keys. The dialog starts in the loading state, with no
 * close button and no cancelling by back press or outside tap. A later setLoading(false, ...) call
 * lets the user leave, optionally fading the button in. On dismissal, the fromOnboarding argument
 * decides whether onboarding is marked finished and the welcome completion is logged.
 */
package subscription;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.melvovio.isubway.onboarding.OnboardingManager;

import uk.co.mxdata.bostonsubway.R;
import welcome.WelcomeEvent;

/**
 * The upsell: a full-screen dialog hosting the paywall. Its close button shows once the paywall
 * has loaded. Closing it after onboarding ends onboarding.
 */
public final class UpsellDialogFragment extends DialogFragment implements SubscriptionHost {
    private View closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.SubscriptionDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        View view = inflater.inflate(R.layout.dialog_upsell, container, false);
        // Pads the content by the bar heights passed in, so it clears the system bars; a missing
        // key reads as 0 and leaves that edge unpadded.
        view.setPadding(0, args.getInt("statusBarHeight"), 0, args.getInt("navigationBarHeight"));
        this.closeButton = view.findViewById(R.id.upsell_close);
        this.closeButton.setOnClickListener(v -> dismiss());
        // Adds the paywall only on first creation; after a recreation the child fragment manager
        // restores the existing one, and adding again would stack a second paywall.
        if (savedInstanceState == null) {
            SubscriptionFragment paywall = new SubscriptionFragment();
            paywall.setArguments(args);
            getChildFragmentManager().beginTransaction().add(R.id.upsell_content, paywall).commit();
        }
        // Must come after closeButton is assigned, since setLoading uses it; each new view
        // therefore starts hidden and non-cancelable.
        setLoading(true, false);
        return view;
    }

    /** While loading, the close button is hidden and the dialog can't be cancelled. */
    @Override
    public void setLoading(boolean loading, boolean animate) {
        setCancelable(!loading);
        if (loading) {
            this.closeButton.setVisibility(View.GONE);
            return;
        }
        this.closeButton.setVisibility(View.VISIBLE);
        if (animate) {
            // Starts from fully transparent so the fade shows even if the button was visible
            // before.
            this.closeButton.setAlpha(0f);
            this.closeButton.animate().alpha(1f).start();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (requireArguments().getBoolean("fromOnboarding")) {
            OnboardingManager.getInstance().inProgress = false;
            BillingManager.getInstance().logWelcomeCompleted(new WelcomeEvent(0));
        }
    }
}
