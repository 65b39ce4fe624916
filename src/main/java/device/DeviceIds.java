package device;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import java.util.UUID;

import app.route.LocationSettingsListener;
import app.route.LocationState;
import app.route.MainViewModel;
import app.route.RouteViewModel;
import routing.MapData;
import uk.co.mxdata.bostonsubway.R;

/**
 * The app's own install id and the device's location set-up.
 */
public final class DeviceIds {

    /** A random id made on first use and kept in the preferences. */
    public static String getId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }

    /** Location may be used: checks the device's location settings, then asks for a fix. */
    public static void onLocationGranted(Fragment fragment, MainViewModel mainViewModel, RouteViewModel routeViewModel) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        mainViewModel.getLocationState().setValue(LocationState.FIND_USER);
        LocationSettingsRequest request = new LocationSettingsRequest.Builder().build();
        LocationServices.getSettingsClient(activity).checkLocationSettings(request)
                .addOnCompleteListener(new LocationSettingsListener(mainViewModel, activity, (MapData) routeViewModel.getMapData().getValue()));
    }

    /** Location was refused: "get here" has failed, and the user is told why. */
    public static void onLocationDenied(Activity activity, MainViewModel mainViewModel, RouteViewModel routeViewModel) {
        mainViewModel.getLocationState().setValue(LocationState.FAILED);
        Toast.makeText(activity, R.string.location_denied, Toast.LENGTH_LONG).show();
    }
}
