/*
 * Handles the result of a multiple-permission location request, and taps on the map, for a
 * MapFragment. A grant of either fine or coarse location goes to DeviceIds.onLocationGranted.
 * Otherwise onDenied may record a lasting refusal and then calls DeviceIds.onLocationDenied. A tap
 * on the map sets the view model's map action to UNDEFINED.
 */
package app.map;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.Map;

import app.route.MainViewModel;
import app.route.MapAction;
import app.route.RouteViewModel;
import device.DeviceIds;

public final class LocationPermissionCallback implements
        ActivityResultCallback,
        GoogleMap.OnMapClickListener {
    // OnMapClickListener so that we can do something when the map is clicked/tapped

    public final MapFragment fragment;

    public LocationPermissionCallback(MapFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onActivityResult(Object permissions) {
        // The callback is raw, so the payload is cast to the permission-name-to-granted map.
        // getOrDefault supplies false for a permission absent from the map, and the null checks
        // below cover a key explicitly mapped to null.
        Map<String, Boolean> result = (Map<String, Boolean>) permissions;
        Boolean fineLocationGranted = result.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false);
        Boolean coarseLocationGranted = result.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false);
        if (fineLocationGranted != null && fineLocationGranted) {
            DeviceIds.onLocationGranted(fragment, fragment.mapViewModel, fragment.dataViewModel);
        } else if (coarseLocationGranted != null && coarseLocationGranted) {
            DeviceIds.onLocationGranted(fragment, fragment.mapViewModel, fragment.dataViewModel);
        } else {
            onDenied(fragment, fragment.mapViewModel, fragment.dataViewModel);
        }
    }

    /** Location refused, on either map: a refusal for good is stored and "get here" fails with its message. */
    public static void onDenied(Fragment fragment, MainViewModel mapViewModel, RouteViewModel dataViewModel) {
        // Without an attached activity nothing is stored or reported, so a refusal that reaches a
        // detached fragment is dropped.
        if (fragment.getActivity() != null) {
            // The preference is written only when the platform says no rationale should be shown
            // for fine location.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // mark the "never again" state
                Context context = fragment.getContext();
                // The flag goes into the private "LOCATION" preferences under "neveragain".
                // apply() saves it asynchronously.
                SharedPreferences.Editor editor = context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE).edit();
                editor.putBoolean("neveragain", true);
                editor.apply();
            }
            DeviceIds.onLocationDenied(fragment.getActivity(), mapViewModel, dataViewModel);
        }
    }

    @Override
    public final void onMapClick (LatLng latLng) {
        fragment.mapViewModel.getMapAction().setValue(MapAction.UNDEFINED); // reset the user's intention
    }
}
