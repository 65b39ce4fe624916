package app.citymap;

/**
 * Interface definition for callback to be invoked by OTA download.
 */
public interface OtaListener {

    /**
     * Called when ota download completed ok
     */
    public void onDownloadComplete();

    /**
     * Called when ota download completed with error
     * @param error error message
     */
    public void onDownloadFailed(String error);


}
