package config;

import android.content.Context;

/**
 * App-wide switches and the address of the servers the app calls.
 */
public final class AppConfig {

    public static boolean debug;
    public static boolean debugEnabled;
    /** The first start installs the map bundle shipped in the assets. */
    public static boolean copyAssetsEnabled = true;

    /**
     * Where every server call goes: the journey planner, the city-data and bundle host, the
     * PDF-map host and the health check. It points at the server on this machine.
     */
    public static String serverUrl = "http://127.0.0.1:8642";

    public static AppConfig instance;
    public static AppConfig networkInstance;
    public static AppConfig clusterInstance;
    public static AppConfig poiInstance;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /** The name of the installed city bundle. */
    public static String getNetworkName(Context context) {
        return context.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE).getString("active_city", null);
    }
}
