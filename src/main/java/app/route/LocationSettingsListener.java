/*
 * Handles the result of a location settings check. When the result says location is usable and the
 * app holds location permission, it asks the shared LocationHelper for a location and gives a
 * LocationFixCallback the same view model, activity and map data. In every other case it sets the
 * view model's location state to FAILED.
 */
package app.route;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import location.LocationHelper;

import subscription.Logger;

import routing.MapData;

public final class LocationSettingsListener implements OnCompleteListener
{
    /**
     * These three are only passed on: the view model receives FAILED states, and all three go to
     * LocationFixCallback.
     */
    public final MainViewModel viewModel;
    public final Activity activity;
    public final MapData mapData;
    public LocationSettingsListener(MainViewModel viewModel, FragmentActivity activity, MapData mapData) {

        this.viewModel = viewModel;
        this.activity = activity;
        this.mapData = mapData;
    }

    @Override /* com.google.android.gms.tasks.OnCompleteListener */
    public final void onComplete(Task task) {
        LocationSettingsResponse result;
        // getResult throws when the settings check failed, as it does when location is off. That
        // is reported as FAILED.
        try {
            result = (LocationSettingsResponse) task.getResult();
        } catch (Exception e) {
            e.printStackTrace();
            viewModel.getLocationState().setValue(LocationState.FAILED);
            return;
        }
        LocationState failed = LocationState.FAILED;
        try {
            // A null result and unusable settings both end in FAILED below.
            if (result != null && result.getLocationSettingsStates().isLocationUsable()) {
                LocationHelper helper = LocationHelper.holder.getInstance(activity);
                boolean hasPermission = LocationHelper.hasLocationPermission(activity);
                Logger.debug("h", "location permission = " + hasPermission);
                if (hasPermission) {
                    // Returning here leaves the location state as it was, because this listener
                    // sets nothing more once a lookup has been requested.
                    helper.requestLocation(activity, new LocationFixCallback(viewModel, activity, mapData, 15));
                    return;
                }
                Logger.error("h", "no location permission, or disabled");
                viewModel.getLocationState().setValue(failed);
                return;
            }
            Logger.error("h", "isLocationUsable false");
            viewModel.getLocationState().setValue(failed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
