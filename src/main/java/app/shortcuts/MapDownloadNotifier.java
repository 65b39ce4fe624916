/*
 * Runnable that RemoteMapManager posts to its handler to pass one download result to every
 * registered MapDownloadListener. Mode 0 reports success, with the URL's last path segment as the
 * map name, and any other mode reports failure.
 */
package app.shortcuts;

import android.net.Uri;

import java.util.Iterator;

import subscription.Logger;

public final class MapDownloadNotifier implements Runnable {
    /**
     * notifySuccess posts 0 and notifyFailure posts 1.
     */
    public final int mode;
    public final RemoteMapManager manager;
    public final String url;

    public MapDownloadNotifier(RemoteMapManager remoteMapManager, String url, int mode) {
        this.mode = mode;
        this.manager = remoteMapManager;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Logger.debug("h", "no of callbacks = " + manager.callbacks.size());
                // Listeners must not add themselves to or remove themselves from callbacks during
                // these calls, since the ArrayList iterator fails on concurrent change.
                Iterator it = manager.callbacks.iterator();
                while (it.hasNext()) {
                    ((MapDownloadListener) it.next()).onMapDownloaded(url, Uri.parse(url).getLastPathSegment());
                }
                return;
            default:
                Iterator it2 = manager.callbacks.iterator();
                while (it2.hasNext()) {
                    ((MapDownloadListener) it2.next()).onMapDownloadFailed(url);
                }
                return;
        }
    }
}
