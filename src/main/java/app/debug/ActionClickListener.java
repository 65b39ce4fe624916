/*
 * Runs one debug or app action per click, picked by the action code fixed at construction. Most
 * codes flip a static flag or call a singleton: logging, analytics, remote config, ads test mode,
 * StrictMode, a forced crash or a health-check report. Codes 1 to 6 log a product identifier
 * through the billing manager. Code 23 and every unmatched code open the about or shortcuts drawer
 * on the shared app facade. Between clicks nothing is kept except the static fields that each case
 * writes.
 */
package app.debug;

import android.os.StrictMode;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.isubway.app.AppFacade;

import ads.AdLog;
import config.AppConfig;
import core.AppHolder;
import healthcheck.HealthCheckReporter;
import subscription.Logger;
import remoteconfig.RemoteConfig;
import server.ServerConnection;
import settings.AppSettings;
import stations.StationNameResolver;
import subscription.BillingManager;

import java.util.Locale;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Picks the switch branch in onClick. Codes 0 to 23 each have their own branch, and any other
     * value falls to the shortcuts-drawer default.
     */
    public final int action;

    public ActionClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        // Only case 10 reads this local; case 8 assigns it but always assigns false.
        boolean enabled = false;
        switch (action) {
            case 0: {
                ((AppFacade) AppHolder.instance.facade).refresh();
                break;
            }
            case 15: {
                AppConfig.getInstance();
                Logger.log("c", "sendForcedHealthcheckRequest");
                HealthCheckReporter.getInstance().sendReport();
                break;
            }
            case 9: {
                AnalyticsManager.getInstance().logEvent("WARNING_mopub_interstitial_id_null");
                AnalyticsManager.getInstance().logEvent("WARNING_mopub_banner_id_null");
                break;
            }
            case 7: {
                AdLog.log("b", "setTestMode [null]");
                AppSettings.testMode = null;
                AdLog.testModeEnabled = false;
                break;
            }
            case 8: {
                enabled = false;
                AdLog.testModeEnabled = enabled;
                break;
            }
            case 10: {
                // Toggles the flag: enabled starts false and becomes true only when debug mode is
                // off, so true turns to false and false turns to true.
                if (!RemoteConfig.debugMode) enabled = true;
                RemoteConfig.debugMode = enabled;
                break;
            }
            case 11: {
                // Cases 11 and 12 differ only in the feature_test value written before the remote
                // config fetch is started.
                AnalyticsManager.getInstance().updateUserProperty("feature_test", "true");
                RemoteConfig.getInstance().fetch();
                break;
            }
            case 12: {
                AnalyticsManager.getInstance().updateUserProperty("feature_test", "false");
                RemoteConfig.getInstance().fetch();
                break;
            }
            case 13: {
                Logger.debugEnabled = true;
                break;
            }
            case 14: {
                AnalyticsManager.getInstance().enableDebug();
                break;
            }
            case 16: {
                ServerConnection.getInstance();
                Logger.log(ServerConnection.TAG, "enableLogging");
                ServerConnection.loggingEnabled = true;
                break;
            }
            case 17: {
                FirebaseMessaging.getInstance().deleteToken();
                break;
            }
            case 18: {
                Logger.verboseEnabled = true;
                break;
            }
            case 19: {
                // Both policies use penaltyLog only, so disk reads, disk writes and network use on
                // this thread, and leaked SQLite or closeable objects, are logged without stopping
                // the app; they stay in force until another policy replaces them.
                StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
                        .detectDiskReads()
                        .detectDiskWrites()
                        .detectNetwork()
                        .penaltyLog()
                        .build();
                StrictMode.setThreadPolicy(threadPolicy);
                StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects()
                        .detectLeakedClosableObjects()
                        .penaltyLog()
                        .build();
                StrictMode.setVmPolicy(vmPolicy);
                break;
            }
            case 20: {
                // Nothing catches this, so the exception leaves onClick on the click thread; there
                // is no break because a statement after the throw would be unreachable.
                throw new RuntimeException("Test Crash");
            }
            case 21: {
                ((AppFacade) AppHolder.instance.facade).setMenuVisible(false);
                break;
            }
            case 22: {
                StationNameResolver resolver = StationNameResolver.getInstance();
                // The default locale is read twice, once for the log and once for the field, and
                // both calls give its three-letter ISO language code, e.g. "eng" for English.
                Logger.log("j", "setFakeLocale " + Locale.getDefault().getISO3Language());
                resolver.fakeLocale = Locale.getDefault().getISO3Language();
                break;
            }
            case 23: {
                AnalyticsManager.getInstance().logEvent("MapView_Main_AboutButton");
                AppFacade facade = (AppFacade) AppHolder.instance.facade;
                // If drawerLayout is null, nothing opens and no open flag is set, but the
                // analytics event has already been logged.
                DrawerLayout drawer = facade.drawerLayout;
                // The about drawer opens only when it is not locked closed and the shortcuts drawer
                // is closed, so this handler never opens both drawers together.
                if (drawer != null && drawer.getDrawerLockMode(facade.aboutDrawerGravity) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED && !facade.isShortcutsDrawerOpen()) {
                    facade.drawerLayout.openDrawer(facade.aboutDrawerGravity);
                    facade.setAboutDrawerOpen(true);
                }
                break;
            }
            // Sits before cases 1 to 6, yet Java matches labels regardless of order, so only codes
            // with no label arrive here. It mirrors case 23: the shortcuts drawer opens only when
            // it is not locked closed and the about drawer is not open.
            default: {
                AnalyticsManager.getInstance().logEvent("MapView_Main_ShortcutsButton");
                AppFacade facade = (AppFacade) AppHolder.instance.facade;
                DrawerLayout drawer = facade.drawerLayout;
                if (drawer != null && drawer.getDrawerLockMode(facade.shortcutsDrawerGravity) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED && !facade.drawerLayout.isDrawerOpen(facade.aboutDrawerGravity)) {
                    facade.drawerLayout.openDrawer(facade.shortcutsDrawerGravity);
                    facade.setShortcutsDrawerOpen(true);
                }
                break;
            }
            // Cases 1 to 6 each pass a single product identifier string to the billing manager's
            // logMessage.
            case 1: {
                BillingManager.getInstance().logMessage("remove_ads");
                break;
            }
            case 2: {
                BillingManager.getInstance().logMessage("first_last");
                break;
            }
            case 3: {
                BillingManager.getInstance().logMessage("tube_exits");
                break;
            }
            case 4: {
                BillingManager.getInstance().logMessage("lifetime_saver");
                break;
            }
            case 5: {
                BillingManager.getInstance().logMessage("discount_lifetime_saver");
                break;
            }
            // This is the last branch in the switch, so no break is needed.
            case 6: {
                BillingManager.getInstance().logMessage("lifetime_subscription");
            }
        }
    }
}
