package app.journey;

import com.melvovio.isubway.advertising.AdvertisementInfo;

/**
 * What the schematic list's rows call back into: focus the tapped leg or station.
 */
public interface RouteSelectionCallbacks {
    void showAdvertisement(AdvertisementInfo info, Boolean silent);
}
