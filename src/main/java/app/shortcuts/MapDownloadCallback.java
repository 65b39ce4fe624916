/*
 * Handles the outcome of one map download queued by RemoteMapManager.downloadMap. A transport
 * failure deletes any file cached under the URL's last path segment and reports failure. A
 * response is accepted only if it is successful, has a body and its Content-Type is exactly
 * application/pdf. Its body is then streamed into the cache directory and checked for a non-empty
 * file before success is reported. Every outcome goes through RemoteMapManager.notifySuccess or
 * notifyFailure, which post listener calls onto the manager's handler.
 */
package app.shortcuts;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import subscription.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class MapDownloadCallback implements Callback {
    /**
     * Activity given at construction, used to find the cache directory and the shared preferences;
     * onFailure skips all work when it is null.
     */
    public final Context context;
    public final RemoteMapManager manager;

    public MapDownloadCallback(RemoteMapManager remoteMapManager, FragmentActivity fragmentActivity) {
        this.manager = remoteMapManager;
        this.context = fragmentActivity;
    }

    @Override
    public final void onFailure(@NonNull Call call, @NonNull IOException exc) {
        String url = call.request().url().toString();
        if (context != null) {
            RemoteMapManager.removeFromCache(context, url);
            // The exception message is passed on as the failure reason, and notifyFailure also
            // deletes the cached file again before posting.
            RemoteMapManager.notifyFailure(manager, context, url, exc.getMessage());
        }
    }

    @Override
    public final void onResponse(@NonNull Call call, @NonNull Response httpResponse) {
        String tag = "h";
        Request httpRequest = call.request();
        String url = httpRequest.url().toString();
        boolean successful = httpResponse.isSuccessful();
        int code = httpResponse.code();
        // A response that is unsuccessful, or successful with a null body, falls through to the
        // shared failure path at the end, which reports the HTTP status message.
        if (successful) {
            ResponseBody httpBody = httpResponse.body();
            if (httpBody != null) {
                Logger.debug(tag, "onResponse id = " + httpRequest.tag() + ", successful: " + code);
                Logger.debug(tag, "response type = [" + httpResponse.header("Content-Type") + "]");

                String contentType = httpResponse.header("Content-Type");
                // The check is exact string equality, so a missing Content-Type, or one carrying
                // parameters such as a charset, is rejected as not a PDF.
                if (!"application/pdf".equals(contentType)) {
                    Logger.debug(tag, "onResponse type is not PDF");
                    httpResponse.close();
                    RemoteMapManager.notifyFailure(manager, context, url, "Exception, map is not a pdf");
                    return;
                }
                try {
                    InputStream byteStream = httpBody.byteStream();
                    String responseUrl = call.request().url().toString();
                    String map_name = Uri.parse(responseUrl).getLastPathSegment();

                    // If a file of this name already exists, saveStreamToCache keeps it and only
                    // closes the stream, so the check below then passes on the old file.
                    RemoteMapManager.saveStreamToCache(manager, context, byteStream, map_name);
                    File file_handle = new File(context.getCacheDir(), map_name);
                    // A zero-length file counts as a failed write.
                    if (file_handle.exists() && file_handle.length() > 0) {
                        Logger.debug(tag, "onResponse success size[" + file_handle.length() + "]");
                        RemoteMapManager.notifySuccess(manager, context, url);
                        return;
                    }

                    Logger.debug(tag, "onResponse writing pdf failed");
                    RemoteMapManager.notifyFailure(manager, context, url, "Exception, failed to write map");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    RemoteMapManager.notifyFailure(manager, context, url, "Exception saving remote map [" + e.getMessage() + "]");
                    return;
                }
            }
        }

        // Reached for non-2xx responses and for successful responses without a body.
        Logger.debug(tag, "onResponse id = " + httpRequest.tag() + ", not successful: " + code);
        httpResponse.close();
        RemoteMapManager.notifyFailure(manager, context, url, httpResponse.message());
    }
}
