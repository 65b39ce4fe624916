/*
 * Carries out one update step for a CityDataUpdater. It reads owner.listener when it runs rather
 * than when it is built, so a listener that is null at that moment makes the step do nothing. The
 * download step passes the state's context, the owner's city and the URL to
 * AppConfig.downloadBundle, with a ResultCallback bound to the state. The failure step warns under
 * the state's tag.
 */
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
            switch (mode)
            {
                case 0:
                {
                    MapState state = owner.listener;
                    if (state != null)
                    {
                        AppConfig config = AppConfig.getInstance();
                        // The callback is built from the MapState with mode 1.
                        ResultCallback resultCallback = new ResultCallback(state, 1);
                        config.downloadBundle(state.context, owner.city, bundleUrl, resultCallback);
                    }
                    return;
                }
                default:
                {
                    MapState state = owner.listener;
                    if (state != null)
                    {
                        String message = "map Update Failed reason " + bundleUrl;
                        Logger.warn(state.tag, message);
                        MainViewModel model = state.model;
                        // After a failure the update-in-progress flag is set to false, so mode 1
                        // with bundleUrl "timeout" logs "map Update Failed reason timeout" and
                        // clears the flag.
                        model.getUpdateInProgress().setValue(Boolean.FALSE);
                    }
                    return;
                }
            }
        }
    }
