package location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * The device's location: the permission check and a request for the current fix.
 */
public final class LocationHelper {

    public static final LocationHelper holder = new LocationHelper();

    public LocationHelper getInstance(Context context) {
        return holder;
    }

    /** Fine or coarse location is granted. */
    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Hands the device's last fix (null when it has none) to the callback on the main thread. */
    public void requestLocation(Activity activity, OnSuccessListener<Location> callback) {
        LocationServices.getFusedLocationProviderClient(activity).getLastLocation().addOnSuccessListener(activity, callback);
    }
}
