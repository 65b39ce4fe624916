package server;

import android.app.Activity;
import android.content.Context;

import config.AppConfig;
import settings.AppSettings;

/**
 * Chooses the server environment: production, or staging under "/staging" on the same host.
 */
public final class ServerConnection {

    public static final String TAG = "ServerConnection";
    /** Detailed server logging, switched on from the debug menu. */
    public static boolean loggingEnabled;
    private static ServerConnection instance;

    public static ServerConnection getInstance() {
        if (instance == null) {
            instance = new ServerConnection();
        }
        return instance;
    }

    /** A sticky staging choice from the debug menu holds across starts. */
    public void applyEnvironment(Activity activity) {
        if (activity != null && activity.getSharedPreferences("stgstatus", Context.MODE_PRIVATE).getBoolean("sticky", false)) {
            AppSettings.environment = 2;
        }
    }

    /** The base of the server calls in the environment chosen now. */
    public String baseUrl() {
        return AppConfig.serverUrl + (AppSettings.environment == 2 ? "/staging" : "");
    }
}
