package com.melvovio.isubway.advertising;

/**
 * Told when ads are set up. AdManager keeps one in a static field.
 */
public interface AdLoadListener {

    void onAdsReady();
}
