package app.debug;

import remoteconfig.RemoteConfigListener;

/**
 * Redraws the debug menu once a remote-config fetch has finished.
 */
public final class RemoteConfigRefreshListener implements RemoteConfigListener {

    public final DebugMenuFragment fragment;

    public RemoteConfigRefreshListener(DebugMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfigUpdated() {
        fragment.refreshMenu();
    }
}
