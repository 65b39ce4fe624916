/*
 * A click checks the cache before downloading, so a cached map is not fetched again. The
 * download's outcome comes back later through the two listener methods, each shown as a short
 * toast.
 */
package app.shortcuts;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import config.AppConfig;
import uk.co.mxdata.bostonsubway.R;

/**
 * The About drawer's PDF map entry: downloads the city's PDF map from the server once, then says
 * it is saved. Registered in RemoteMapManager.callbacks to report the download's result.
 */
public final class MapDownloadEntry implements View.OnClickListener, MapDownloadListener {
    public final FragmentActivity activity;

    public MapDownloadEntry(FragmentActivity activity) {
        this.activity = activity;
        // Each instance is added to the manager's shared callbacks list as soon as it is built,
        // before any click.
        RemoteMapManager.getInstance().callbacks.add(this);
    }

    public static String mapUrl() {
        // The cache check and the download both use this URL, so it is what links a cached file to
        // this entry.
        return AppConfig.serverUrl + "/maps/boston.pdf";
    }

    @Override
    public final void onClick(View v) {
        if (RemoteMapManager.isMapCached(activity, mapUrl())) {
            Toast.makeText(activity, R.string.pdf_map_cached, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.pdf_map_downloading, Toast.LENGTH_SHORT).show();
            RemoteMapManager.getInstance().downloadMap(activity, mapUrl());
        }
    }

    @Override
    public final void onMapDownloaded(String url, String map_name) {
        // Only map_name fills the saved message; url is not used.
        Toast.makeText(activity, activity.getString(R.string.pdf_map_saved, map_name), Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onMapDownloadFailed(String url) {
        Toast.makeText(activity, R.string.pdf_map_failed, Toast.LENGTH_SHORT).show();
    }
}
