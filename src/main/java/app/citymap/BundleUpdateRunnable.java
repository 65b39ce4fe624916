package app.citymap;

import config.AppConfig;
import app.debug.ResultCallback;
import subscription.Logger;
import app.route.MainViewModel;
import app.state.MapState;

/**
 * Mode 0 starts the bundle download; other modes report a failed map update,
 * in which case {@link #bundleUrl} holds the failure reason.
 */
public final class BundleUpdateRunnable implements Runnable
{
        public final int mode;
        public final CityDataUpdater owner;
        public final String bundleUrl;

        public BundleUpdateRunnable(CityDataUpdater cityDataUpdater, String bundleUrl, int mode)
        {
            this.mode = mode;
            this.owner = cityDataUpdater;
            this.bundleUrl = bundleUrl;
        }

        @Override
        public final void run()
        {
            CityDataUpdater updater = this.owner;
            String bundleUrl = this.bundleUrl;
            // Mode 0 starts the download. Other modes treat bundleUrl as the failure reason.
            switch (mode)
            {
                case 0:
                {
                    MapState l = updater.listener;
                    // With no listener, there is nothing to download for, so the runnable does
                    // nothing.
                    if (l != null)
                    {
                        AppConfig config = AppConfig.getInstance();
                        ResultCallback resultCallback = new ResultCallback(l, 1);
                        config.downloadBundle(l.context, updater.installedVersion, bundleUrl, resultCallback);
                    }
                    return;
                }
                default:
                {
                    MapState l = updater.listener;
                    if (l != null)
                    {
                        String message = "map Update Failed reason " + bundleUrl;
                        Logger.warn(l.tag, message);
                        MainViewModel model = l.model;
                        // Clearing the flag ends the in-progress state after a failed update.
                        model.getUpdateInProgress().setValue(Boolean.FALSE);
                    }
                    return;
                }
            }
        }
    }
