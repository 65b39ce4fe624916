/*
 * Receives map download results; MapDownloadNotifier calls each registered listener.
 */
package app.shortcuts;

public interface MapDownloadListener {
    /**
     * map_name is the URL's last path segment, the cached file's name.
     */
    void onMapDownloaded(String url, String map_name);
    void onMapDownloadFailed(String url);
}
