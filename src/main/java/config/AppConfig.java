package config;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import app.citymap.BundleDownloadCallback;
import app.debug.ResultCallback;
import device.DeviceInfo;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.ServerConnection;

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

    /** The client for the bundle host. */
    public static final OkHttpClient httpClient = new OkHttpClient();

    /** Downloads a bundle zip; the callback saves it and tells cb. */
    public void downloadBundle(Context context, String bundleName, String url, ResultCallback cb) {
        Request request = new Request.Builder().url(url).header("User-Agent", DeviceInfo.getUserAgent(context)).tag(url).build();
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new BundleDownloadCallback(context, bundleName, cb));
    }

    /** The bundle host's city data in the chosen server environment. */
    public String cityDataUrl() {
        return ServerConnection.getInstance().baseUrl() + "/citydata";
    }

    /** The name of the installed city bundle. */
    public static String getNetworkName(Context context) {
        return context.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE).getString("active_city", null);
    }

    /** Records a hop of a service as "service,from,to" (cluster indexes) and the service's key. */
    public static void addServiceLink(HashSet serviceKeys, Set linkKeys, int from, int to, String key) {
        serviceKeys.add(key);
        linkKeys.add(key + "," + from + "," + to);
    }

    /**
     * One round of joining service chains: a chain is appended to an earlier one of the same
     * service that ends where it starts, or put in front of one that starts where it ends, unless
     * the join would turn straight back. NetworkParser repeats rounds until the count holds.
     */
    public static ArrayList consolidate(ArrayList<LinkedList<String>> chains) {
        ArrayList<LinkedList<String>> joined = new ArrayList<>();
        for (LinkedList<String> chain : chains) {
            boolean placed = false;
            for (LinkedList<String> target : joined) {
                if (continues(target.getLast(), chain.getFirst())) {
                    target.addAll(chain);
                    placed = true;
                } else if (continues(chain.getLast(), target.getFirst())) {
                    target.addAll(0, chain);
                    placed = true;
                }
                if (placed) {
                    break;
                }
            }
            if (!placed) {
                joined.add(new LinkedList<>(chain));
            }
        }
        return joined;
    }

    /** The hop "svc,from,to" is followed by next on the same service without turning back. */
    private static boolean continues(String hop, String next) {
        String[] a = hop.split(",");
        String[] b = next.split(",");
        return a[0].equals(b[0]) && a[2].equals(b[1]) && !a[1].equals(b[2]);
    }

    /** The from-cluster index of a "service,from,to" hop. */
    public static int startStationIndex(String hop) {
        return Integer.parseInt(hop.split(",")[1]);
    }

    /** The to-cluster index of a "service,from,to" hop. */
    public static int endStationIndex(String hop) {
        return Integer.parseInt(hop.split(",")[2]);
    }
}
