/*
 * Downloads PDF maps with OkHttp and keeps each one in the app cache directory, named after its
 * URL's last path segment. A map counts as cached only when its URL is in the "map_array" string
 * set of the "remote_maps" preferences and that file still exists. A success adds the URL to the
 * set, and a failure deletes the file but leaves the set alone. MapDownloadCallback calls the
 * static helpers from OkHttp's thread, passing the manager in as self, and results reach the
 * listeners in callbacks through MapDownloadNotifier runnables posted on mainHandler.
 */
package app.shortcuts;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import device.DeviceInfo;
import subscription.Logger;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class RemoteMapManager {
    /**
     * Created by the first getInstance call; the null check there uses no locking.
     */
    public static RemoteMapManager instance;
    public final OkHttpClient httpClient;
    /**
     * Raw list of MapDownloadListener objects, iterated by MapDownloadNotifier on mainHandler's
     * thread.
     */
    public final ArrayList callbacks = new ArrayList();
    /**
     * Bound to the looper of the thread that constructs the manager, so listener calls run on that
     * thread. Handler dereferences the looper, so constructing on a thread without one throws.
     */
    public final Handler mainHandler = new Handler(Looper.myLooper());

    public RemoteMapManager() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        clientBuilder.connectTimeout(15L, unit);
        // callTimeout caps the whole call at 60 seconds, while connect and write each get 15
        // seconds and each wait for data gets 30.
        clientBuilder.callTimeout(60L, unit);
        clientBuilder.writeTimeout(15L, unit);
        clientBuilder.readTimeout(30L, unit);
        httpClient = clientBuilder.build();
    }

    public static RemoteMapManager getInstance() {
        if (instance == null) {
            instance = new RemoteMapManager();
        }
        return instance;
    }

    public static boolean isMapCached(Context context, String url) {
        SharedPreferences prefs = context.getSharedPreferences("remote_maps", Context.MODE_PRIVATE);
        Set<String> cachedMapsSet = prefs.getStringSet("map_array", new HashSet<>());
        // A URL still listed here whose file has since been deleted reports as not cached.
        if(cachedMapsSet.contains(url)) {
            return cachedFileExists(context, url);
        }

        return false;
    }

    public static boolean cachedFileExists(Context context, String url) {
        String local_file = Uri.parse(url).getLastPathSegment();
        // getLastPathSegment gives null for a URL without a path, which counts as not cached.
        if (local_file != null) {
            File cachedFile = new File(context.getCacheDir(), local_file);
            Logger.debug("h", "cachedFileExists [" + local_file + "] exists? [" + cachedFile.exists() + "]");
            return cachedFile.exists();
        }

        return false;
    }

    /**
     * Deletes only the file; the preferences entry stays, and isMapCached then reports false
     * because the file check fails.
     */
    public static void removeFromCache(Context context, String url) {
        // Remove file from cache
        String local_file = Uri.parse(url).getLastPathSegment();
        Logger.debug("h", "remove File from cache: " + local_file);
        if (local_file != null) {
            File cachedFile = new File(context.getCacheDir(), local_file);
            if (cachedFile.exists()) {
                cachedFile.delete();
            }
        }
    }


    public static void removeFromPrefsCache(Context context, String url) {
        // Remove from prefs
        Logger.debug("h", "removeFromPrefsCache " + url);
        SharedPreferences prefs = context.getSharedPreferences("remote_maps", Context.MODE_PRIVATE);
        Set<String> cachedMapsSet = prefs.getStringSet("map_array", new HashSet<>());
        // The set returned by getStringSet must not be changed in place, so edits go to a copy
        // that is written back.
        Set<String> updatedMapsSet = new HashSet<>(cachedMapsSet);
        if(updatedMapsSet.contains(url)) {
            updatedMapsSet.remove(url);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("map_array", updatedMapsSet);
            // apply saves asynchronously, but later reads through the same preferences see the new
            // set at once.
            editor.apply();
        }
    }

    public static void addToPrefsCache(Context context, String url) {
        // Add to prefs
        Logger.debug("h", "addToPrefsCache " + url);
        SharedPreferences prefs = context.getSharedPreferences("remote_maps", Context.MODE_PRIVATE);
        Set<String> cachedMapsSet = prefs.getStringSet("map_array", new HashSet<>());
        Set<String> updatedMapsSet = new HashSet<>(cachedMapsSet);
        // A URL already present causes no write, so repeated successes keep one entry.
        if(!updatedMapsSet.contains(url)) {
            updatedMapsSet.add(url);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("map_array", updatedMapsSet);
            editor.apply();
        }
    }

    public static void saveStreamToCache(RemoteMapManager self, Context context, InputStream data_stream, String map_name) throws IOException {
        Logger.debug("h", "copyFileToCache from stream");
        if (context != null) {
            File target_file = new File(context.getCacheDir(), map_name);
            // An existing file is never overwritten; the stream is still closed at the end.
            if (!target_file.exists()) {
                try (OutputStream outputStream = new FileOutputStream(target_file)) {
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    // Copies in 1024-byte chunks until read returns -1 at the end of the body.
                    while ((bytesRead = data_stream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } catch (IOException e) {
                    data_stream.close();
                    throw e;
                }
                Logger.debug("h", "copyFileToCache written to cache");
            } else {
                Logger.debug("h", "copyFileToCache not written to cache, already exists");
            }
        } else {
            Logger.error("h", "copyFileToCache null context");
        }

        // Closes the body stream on every path that does not throw, including a null context and
        // an existing file.
        data_stream.close();
    }

    public static void notifySuccess(RemoteMapManager self, Context context, String url) {
        Logger.debug("h", "notifySuccess [" + url + "]");

        try {
            // Recording the URL before posting makes isMapCached true by the time listeners run.
            // If this throws, the exception is only printed and no listener is told.
            addToPrefsCache(context, url);
            self.mainHandler.post(new MapDownloadNotifier(self, url, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void notifyFailure(RemoteMapManager self, Context context, String url, String reason) {
        Logger.debug("h", "notifyFailed " + reason);

        // The partial or old file is deleted before listeners hear of the failure.
        removeFromCache(context, url);

        self.mainHandler.post(new MapDownloadNotifier(self, url, 1));
    }

    public final void downloadMap(FragmentActivity fragmentActivity, String url) {
        Logger.debug("h", "download " + url);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("User-Agent", DeviceInfo.getUserAgent(fragmentActivity));
        Request request = builder.build();
        // The call runs asynchronously; MapDownloadCallback receives the result on OkHttp's
        // dispatcher thread, not the caller's.
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new MapDownloadCallback(this, fragmentActivity));
    }
}
