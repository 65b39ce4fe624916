/*
 * Static helpers that report on the device and app: a user-agent string for requests, the layout
 * direction, a density conversion, connectivity, and window bar colours. Apart from the public
 * webViewPackage field, which this class only holds, nothing here keeps state.
 */
package device;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.melvovio.svg.library.MelvovioMapView;

import java.util.Locale;

/**
 * Facts about the device the app runs on.
 */
public final class DeviceInfo {

    /** The WebView provider, recorded when the network map starts. */
    public static String webViewPackage;

    public static String getUserAgent(Context context) {
        String version = "1.0";
        try {
            // If the package lookup fails, the trace is printed and the default "1.0" stays, so
            // the string is still built.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static float dpToPx(float dp) {
        // Delegates to the map library's conversion, so results match its scaling.
        return MelvovioMapView.dpToPixel(dp);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Draws the app behind clear status and navigation bars. */
    public static void configureWindow(Window window) {
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}
