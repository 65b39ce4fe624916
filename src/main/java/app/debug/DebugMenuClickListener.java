/*
 * Handles each click in the debug menu, with the action code choosing one operation on the owning
 * fragment. Many codes invert a section-expanded flag on the fragment and then call refreshMenu to
 * redraw it. The others switch the server environment, drive billing and upsell screens, reset or
 * request ad consent, toggle tracking and blended-ad debugging, fetch remote config or log
 * analytics events. Environment and ads state live in static fields and singletons, so changes
 * made here reach the rest of the app, and refreshMenu follows most of them so the menu shows the
 * new state.
 */
package app.debug;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.UserMessagingPlatform;
import com.melvovio.advertising.adlogs.LogViewerActivity;
import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.isubway.advertising.AdInspectorListener;
import com.melvovio.isubway.advertising.AdManager;
import com.melvovio.isubway.advertising.BlendedInterstitialManager;
import com.melvovio.isubway.onboarding.OnboardingManager;

import ads.AdLog;
import ads.AdTags;
import ads.InterstitialPresenter;
import subscription.Logger;
import app.state.MapState;
import remoteconfig.RemoteConfig;
import server.ServerConnection;
import services.AppServices;
import settings.AppSettings;
import subscription.BillingManager;
import subscription.PurchasesCallbackImpl;
import subscription.SubscriptionProducts;
import subscription.UpsellDialogFragment;
import subscription.UpsellLauncher;
import tracking.TrackingManager;

import java.util.ArrayList;

public final class DebugMenuClickListener implements View.OnClickListener {
    public final int action;
    public final DebugMenuFragment fragment;

    public DebugMenuClickListener(DebugMenuFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                // Temporarily switch to the staging environment
                int previousEnvironment = AppSettings.environment;
                AppSettings.environment = 2;
                new MapState(fragment.getContext()).load(fragment.getActivity(), fragment.viewModel);
                // The value is put back right after load returns, so only that load call runs
                // under environment 2 and the environment chosen before the click is kept.
                AppSettings.environment = previousEnvironment;
                fragment.refreshMenu();
                break;
            }
            case 1: {
                // Cases 1, 2, 7, 12, 23, 26 and the default all follow the same pattern: invert
                // one section flag, then refreshMenu so that section shows or hides.
                fragment.serverSectionExpanded = !fragment.serverSectionExpanded;
                fragment.refreshMenu();
                break;
            }
            case 2: {
                fragment.billingSectionExpanded = !fragment.billingSectionExpanded;
                fragment.refreshMenu();
                break;
            }
            case 3: {
                PurchaseOwner owner = new PurchaseOwner(fragment);
                ArrayList<String> productIds = new ArrayList<>();
                // Asks only about the default subscription product, with the second list passed
                // empty; the callback wraps a PurchaseOwner built on the fragment.
                productIds.add((String) SubscriptionProducts.defaultProduct.productId);
                BillingManager.getInstance().queryAvailableProducts(new PurchasesCallbackImpl(owner),
                        productIds, new ArrayList<String>());
                break;
            }
            case 4: {
                UpsellLauncher.getInstance()
                        .showUpsell(fragment.getActivity(), (int) fragment.viewModel.getStatusBarHeight().getValue(),
                                (int) fragment.viewModel.getNavigationBarHeight().getValue(), "Debug");
                break;
            }
            case 5: {
                UpsellLauncher.getInstance();
                FragmentActivity activity = fragment.getActivity();
                int statusBarHeight = (int) fragment.viewModel.getStatusBarHeight().getValue();
                int navigationBarHeight = (int) fragment.viewModel.getNavigationBarHeight().getValue();
                Logger.log("y",
                        "showFreeTrialIfAllowedAfterRemoteUpsellTrigger user hasn't had a free trial before, show the free trial screen");
                // The arguments mark a free-trial offer that comes from a remote upsell rather
                // than from onboarding, and they carry the bar heights.
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromOnboarding", false);
                bundle.putBoolean("offerFreeTrial", true);
                bundle.putBoolean("fromRemoteUpsell", true);
                bundle.putInt("statusBarHeight", statusBarHeight);
                bundle.putInt("navigationBarHeight", navigationBarHeight);
                UpsellDialogFragment dialog = new UpsellDialogFragment();
                dialog.setArguments(bundle);
                // The dialog is shown only while the activity exists and is at least RESUMED,
                // because showing a fragment dialog after state is saved can throw. Otherwise the
                // dialog is built and dropped.
                if (activity != null && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    dialog.show(activity.getSupportFragmentManager(), "n");
                }
                break;
            }
            case 6: {
                BillingManager.getInstance().openSubManageScreen(fragment.getActivity());
                break;
            }
            case 7: {
                fragment.stagingSectionExpanded = !fragment.stagingSectionExpanded;
                fragment.refreshMenu();
                break;
            }
            case 8: {
                // Sets environment 1 with staging_user false; the server connection then applies
                // whatever environment is now stored.
                AppSettings.environment = 1;
                AnalyticsManager.getInstance().updateUserProperty("staging_user", "false");
                ServerConnection.getInstance().applyEnvironment(fragment.getActivity());
                fragment.refreshMenu();
                break;
            }
            case 9: {
                // Same as case 10 but without the sticky preference.
                AppSettings.environment = 2;
                AnalyticsManager.getInstance().updateUserProperty("staging_user", "true");
                ServerConnection.getInstance().applyEnvironment(fragment.getActivity());
                fragment.refreshMenu();
                break;
            }
            case 10: {
                AppSettings.environment = 2;
                AnalyticsManager.getInstance().updateUserProperty("staging_user", "true");
                ServerConnection.getInstance().applyEnvironment(fragment.getActivity());
                // On top of the staging switch, stores sticky=true in the stgstatus preferences;
                // case 11 clears that file.
                SharedPreferences.Editor editor = fragment.getActivity().getSharedPreferences("stgstatus", Context.MODE_PRIVATE).edit();
                editor.putBoolean("sticky", true);
                editor.apply();
                fragment.refreshMenu();
                break;
            }
            case 11: {
                Log.d("x", "User clicked to reset server status");
                SharedPreferences.Editor editor = fragment.getActivity().getSharedPreferences("stgstatus", Context.MODE_PRIVATE).edit();
                // Clears every key in stgstatus, sticky included, but leaves the current
                // environment field as it is; the toast says the reset applies on the next
                // restart.
                editor.clear();
                editor.apply();
                Toast.makeText(fragment.getActivity(), "Next app restart will reset server", Toast.LENGTH_SHORT).show();
                fragment.refreshMenu();
                break;
            }
            case 12: {
                fragment.adsSectionExpanded = !fragment.adsSectionExpanded;
                fragment.refreshMenu();
                break;
            }
            case 13: {
                // Cases 13 and 14 turn tracking off and on for this context, then redraw the menu.
                TrackingManager.Companion.getInstance().setEnabled(fragment.getContext(), false);
                fragment.refreshMenu();
                break;
            }
            case 14: {
                TrackingManager.Companion.getInstance().setEnabled(fragment.getContext(), true);
                fragment.refreshMenu();
                break;
            }
            case 15: {
                fragment.startActivity(new Intent(fragment.getActivity(), LogViewerActivity.class));
                break;
            }
            case 16: {
                Context activity = fragment.getActivity();
                AdLog.logWithTag(AdTags.CONSENT, "reset consent state");
                // Resets the consent SDK's stored state and wipes the GDPR preferences file; the
                // menu is not refreshed here.
                UserMessagingPlatform.getConsentInformation(activity).reset();
                SharedPreferences.Editor editor = activity.getSharedPreferences("GDPR", Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.apply();
                break;
            }
            case 17: {
                FragmentActivity activity = fragment.getActivity();
                // The menu redraws only when the consent callback runs, whatever its result.
                fragment.consentManager.requestConsent(activity, result -> fragment.refreshMenu());
                break;
            }
            case 18: {
                // Creates the shared AdManager lazily so the inspector listener is never given
                // null.
                if (AdManager.instance == null) {
                    AdManager.instance = new AdManager();
                }
                MobileAds.openAdInspector(fragment.getContext(), new AdInspectorListener(AdManager.instance, 0));
                break;
            }
            case 19: {
                Context context = fragment.requireContext();
                if (context != null) {
                    Logger.log("h", "toggleBlendedDebugMode");

                    final String PREFS_NAME_MANAGED_ADS = "ads_prefs";
                    final String KEY_BLENDED_DEBUG = "blended_ads_debug";
                    // Inverts the stored flag, so false or absent becomes true. commit writes
                    // before returning, so the new value is stored before isBlendedDebug is called
                    // below.
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_MANAGED_ADS, Context.MODE_PRIVATE);
                    boolean blendedDebug = prefs.getBoolean(KEY_BLENDED_DEBUG, false);
                    boolean enableDebug = !blendedDebug;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(KEY_BLENDED_DEBUG, enableDebug);
                    editor.commit();
                }
                // The toast reports the mode as BlendedInterstitialManager sees it after the
                // write.
                if (!BlendedInterstitialManager.isBlendedDebug(fragment.requireContext())) {
                    Toast.makeText(fragment.requireContext(), "Blended debug - is off", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(fragment.requireContext(), "Blended debug - is on", Toast.LENGTH_SHORT).show();
                }
                fragment.refreshMenu();
                break;
            }
            case 20: {
                // Remote config is applied to the ad manager before the interstitial is shown with
                // the tag "debug".
                AdManager.applyRemoteConfig();
                // Created on first use, as AdManager is in case 18.
                if (InterstitialPresenter.instance == null) {
                    InterstitialPresenter.instance = new InterstitialPresenter();
                }

                InterstitialPresenter.instance.show(fragment.getActivity(), null, "debug");
                break;
            }
            case 21: {
                fragment.getActivity();
                // Marks ads as removed, then refreshMenu so the ads section shows it.
                AdManager.setAdsRemoved();
                fragment.refreshMenu();
                break;
            }
            case 22: {
                ((OnboardingManager) AppServices.instance.onboarding).showOnboarding(fragment.getActivity(), false);
                break;
            }
            case 23: {
                fragment.remoteConfigSectionExpanded = !fragment.remoteConfigSectionExpanded;
                fragment.refreshMenu();
                break;
            }
            case 24: {
                // The fragment is added to the listeners before the fetch is started, and each
                // click adds it once more.
                RemoteConfig.getInstance().listeners.add(fragment);
                RemoteConfig.getInstance().fetch();
                break;
            }
            case 25: {
                // Unlike case 24, the listener is a RemoteConfigRefreshListener passed with the
                // request rather than added to the listeners list.
                RemoteConfig.getInstance().fetchAndNotify(new RemoteConfigRefreshListener(fragment));
                break;
            }
            case 26: {
                fragment.analyticsSectionExpanded = !fragment.analyticsSectionExpanded;
                fragment.refreshMenu();
                break;
            }
            case 27: {
                // Logs whatever event name the fragment currently holds in testEventName.
                AnalyticsManager.getInstance().logEvent(fragment.testEventName);
                break;
            }
            case 28: {
                ((OnboardingManager) AppServices.instance.onboarding).showOnboarding(fragment.getActivity(), true);
                break;
            }
            // Also reached by any code outside 0 to 28.
            default: {
                fragment.miscSectionExpanded = !fragment.miscSectionExpanded;
                fragment.refreshMenu();
            }
        }
    }
}
