/*
 * Decides whether the migration upsell is shown and records when it was. The phase comes from a
 * debug override or a remote-config number. The user's status comes from a cached field, refined
 * by the billing manager's subscription period. shouldShowUpsell combines phase and status with
 * the last popup name stored in the Migration preferences. showUpsell displays the dialog and
 * writes a new last popup name, which later suppresses repeats; the static open-app method
 * launches the target package or falls back to its store listing.
 */
package migration;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.melvovio.isubway.advertising.BlendedInterstitialManager;

import remoteconfig.RemoteConfig;

import subscription.Logger;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

import subscription.BillingManager;

import ads.UpsellMode;

public final class MigrationManager {
    public int status;

    public static final String TAG = MigrationManager.class.getSimpleName();
    /**
     * Kotlin lazy holder built from LazyInitializer.INSTANCE; its value is computed once, on first
     * access.
     */
    public static final kotlin.Lazy lazyValue = kotlin.LazyKt.lazy(LazyInitializer.INSTANCE);

    /**
     * Override phase: any value above PHASE_0 replaces the remote value in getPhase, and
     * saveDebugPhase persists its ordinal.
     */
    public MigrationPhase debugPhase;

    public static String getLastPopupName(final Context context) {
        // Written by showUpsell. Null means no popup has been recorded yet, which shouldShowUpsell
        // treats as eligible.
        final SharedPreferences prefs = context.getSharedPreferences("Migration", Context.MODE_PRIVATE);
        return prefs.getString("LastPopupName", null);
    }
    
    /** Whether the user's subscription is monthly or quarterly*/
    public static boolean isMonthlyOrQuarterly() {
        
        // Any other period, including null, yields false.
        return Objects.equals("monthly", BillingManager.getInstance().getSubscriptionPeriod()) ||
                Objects.equals("quarterly", BillingManager.getInstance().getSubscriptionPeriod());
        
    }
    
    /** Tries to open Melvovio app, or redirect to google play store*/
    public static void openMelvovioApp(@NotNull final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        
        try {
            
            // Android 13 (TIRAMISU) added the PackageInfoFlags overload, so older versions use the
            // int overload. Either call throws NameNotFoundException when the package is not
            // installed, which routes to the store fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo("com.melvovio.global", PackageManager.PackageInfoFlags.of(0));
            } else {
                packageManager.getPackageInfo("com.melvovio.global", 0);
            }
            
            final Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage("com.melvovio.global");
            // An installed package with no launcher activity yields null, and then nothing is
            // started.
            if (launchIntentForPackage != null) {
                final String packageName = context.getPackageName();
                launchIntentForPackage.putExtra("android.intent.extra.REFERRER", Uri.parse("android-app://" + packageName + "/" + "migration").buildUpon().appendQueryParameter("source_package", packageName).build());
                context.startActivity(launchIntentForPackage);
            }

        } catch (final PackageManager.NameNotFoundException e) {
            
            try {
                // Tries the market scheme first; if no activity can handle it, the same listing is
                // opened as a web URL.
                final Uri uri = Uri.parse("market://details?id=com.melvovio.global");
                context.startActivity(new Intent("android.intent.action.VIEW", uri));
            }
            catch (final ActivityNotFoundException e2) {
                final Uri uri2 = Uri.parse("https://play.google.com/store/apps/details?id=com.melvovio.global");
                context.startActivity(new Intent("android.intent.action.VIEW", uri2));
            }
        }
         
    }

    public final MigrationPhase getPhase() {
        // A debug phase from PHASE_1 to PHASE_5 wins; PHASE_0 means no override.
        if (this.debugPhase.ordinal() > MigrationPhase.PHASE_0.ordinal()) {
            return this.debugPhase;
        }
        final int phaseIndex = (int) RemoteConfig.getInstance().getLong("melvovio_migration_phase");
        // A remote value from 0 to 5 maps to the enum by ordinal, e.g. 2 gives PHASE_2. Anything
        // outside that range, such as -1 or 6, defaults to PHASE_3.
        return (phaseIndex >= 0 && phaseIndex < 6) ? MigrationPhase.values()[phaseIndex] : MigrationPhase.PHASE_3;
    }
    
    /** Returns analytics friendly name of the user*/
    public final String getStatusName() {
        
        // Status 1 maps to free and status 2 to lifetime. Otherwise the period decides: yearly
        // gives annual, monthly or quarterly gives monthly, and any other period gives null.
        if (getStatus() == 1) return "free";
        if (getStatus() == 2) return "lifetime";
        if (Objects.equals("yearly", BillingManager.getInstance().getSubscriptionPeriod())) return "annual";
        return isMonthlyOrQuarterly() ? "monthly" : null;
        
    }

    public final int getStatus() {
        // Only a cached status of 1 is refined from billing. If there are purchases, a lifetime or
        // gifted period gives 2, and a yearly, monthly or quarterly period gives 3. No purchases,
        // or any other period, keeps 1. Example: cached 1 with period gifted returns 2. The
        // refined value is not written back to the field.
        int status = this.status;
        if (status != 1) {
            return status;
        }
        final BillingManager instance = BillingManager.getInstance();
        status = 1;
        if (instance.hasPurchases()) {
            String period = instance.getSubscriptionPeriod();
    
            if (Objects.equals("lifetime", period)) {
                status = 2;
            } else if (Objects.equals("gifted", period)) {
                status = 2;
            } else if (Objects.equals("yearly", period)) {
                status = 3;
            } else if (Objects.equals("monthly", period)) {
                status = 3;
            } else if (Objects.equals("quarterly", period)) {
                status = 3;
            }
        }
        
        return status;
    }

    /** Saves the debug phase*/
    public final void saveDebugPhase(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Migration", Context.MODE_PRIVATE);
        // Stored as the ordinal under key debug in the Migration preferences, the same file that
        // holds LastPopupName.
        prefs.edit().putInt("debug", debugPhase.ordinal()).apply();
    }

    /** Returns whether the migration upsell should be shown*/
    public final boolean shouldShowUpsell(Context context) {
        
        // PHASE_0, PHASE_5 and a null context always return false.
        MigrationPhase currentPhase = getPhase();
        if (currentPhase != MigrationPhase.PHASE_0 && currentPhase != MigrationPhase.PHASE_5 && context != null) {
            
            currentPhase = getPhase();
            // PHASE_4 ignores status. The upsell shows when no popup was recorded, or when a
            // non-empty remote trigger differs from the recorded name. Example: recorded free with
            // trigger spring gives true, while recorded spring gives false.
            if (currentPhase == MigrationPhase.PHASE_4) {
                String lastPopupName = getLastPopupName(context);
                if (lastPopupName != null) {
                    
                    String popupTrigger = RemoteConfig.getInstance().getString("melvovio_migration_popup_trigger");
                    if (popupTrigger.length() == 0 || Objects.equals(lastPopupName, popupTrigger)) {
                        return false;
                    }
                }
                return true;
            } else {
                
                if (currentPhase == MigrationPhase.PHASE_0 || currentPhase == MigrationPhase.PHASE_5) {
                    return false;
                }
    
                String lastPopupName = getLastPopupName(context);
                boolean reachedPhase1 = currentPhase.ordinal() >= MigrationPhase.PHASE_1.ordinal();
                int status = getStatus();
    
                // Each remaining rule requires that no popup has been recorded yet. From PHASE_1,
                // a status of 1 or 2 qualifies. The labeled blocks reuse status and the two
                // booleans below to hold each rule's result.
                statusCheck:
                {
                    if (reachedPhase1 && (status == 1 || status == 2)) {
                        if (lastPopupName == null) {
                            status = 1;
                            break statusCheck;
                        }
                        
                    }
    
                    status = 0;
                }
    
                boolean showForYearly;
                yearlyCheck: {
                    // From PHASE_2, a yearly period qualifies.
                    showForYearly = currentPhase.ordinal() >= MigrationPhase.PHASE_2.ordinal();
                    if (showForYearly && Objects.equals("yearly", BillingManager.getInstance().getSubscriptionPeriod())) {
                        if (lastPopupName == null) {
                            showForYearly = true;
                            break yearlyCheck;
                        }
                    }
    
                    showForYearly = false;
                }
    
                boolean showForMonthly;
                monthlyCheck: {
                    // From PHASE_3, a monthly or quarterly period qualifies. Example: PHASE_2 with
                    // status 3, a monthly period and no record gives false, since only the status
                    // and yearly rules are active.
                    showForMonthly = currentPhase.ordinal() >= MigrationPhase.PHASE_3.ordinal();
                    if (showForMonthly && isMonthlyOrQuarterly()) {
                        if (lastPopupName == null) {
                            showForMonthly = true;
                            break monthlyCheck;
                        }
                    }
    
                    showForMonthly = false;
                }
                
                return status != 0 || showForYearly || showForMonthly;
            }
        }
        return false;
    }
    
    /**
     * Builds the dialog arguments that MigrationButtonListener reads back (the two insets and the
     * source), then triggers a blocked-mode interstitial before showing the dialog.
     */
    public final void showUpsell(final FragmentActivity fragmentActivity, final int statusBarHeight, final int navigationBarHeight, String source) {
        
        Logger.log(TAG, "showMigrationUpsell");
        
        final Bundle bundle = new Bundle();
        bundle.putInt("statusBarHeight", statusBarHeight);
        bundle.putInt("navigationBarHeight", navigationBarHeight);
        bundle.putString("source", source);
        
        BlendedInterstitialManager.triggerInterstitial(fragmentActivity, UpsellMode.BLOCKED_MODE, null);
        
        final MigrationDialogFragment migrationDialogFragment = new MigrationDialogFragment();
        migrationDialogFragment.setArguments(bundle);
        // Non-cancelable, so back presses and outside taps do not close it; only the dialog's
        // buttons dismiss it.
        migrationDialogFragment.setCancelable(false);
        
        // Only a RESUMED activity shows the dialog. Otherwise it is skipped, but the popup name
        // below is still recorded, which can suppress later attempts.
        if (fragmentActivity != null && fragmentActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            migrationDialogFragment.show(fragmentActivity.getSupportFragmentManager(), MigrationDialogFragment.TAG);
        }

        SharedPreferences prefs = fragmentActivity.getSharedPreferences("Migration", Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = prefs.edit();
        
        // The recorded name is the subscription period, or free when there is none. In PHASE_4 a
        // non-empty remote trigger replaces it, and that is the value the PHASE_4 check in
        // shouldShowUpsell compares against.
        String lastPopupName = BillingManager.getInstance().getSubscriptionPeriod();
    
        lastPopupName = lastPopupName != null ? lastPopupName : "free";
        if (getPhase() == MigrationPhase.PHASE_4) {
            final String popupTrigger = RemoteConfig.getInstance().getString("melvovio_migration_popup_trigger");
            if (popupTrigger.length() > 0) {
               lastPopupName = popupTrigger;
            }
        }
       
        editor.putString("LastPopupName", lastPopupName);
        editor.apply();
    }
}
