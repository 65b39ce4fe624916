package app.shortcuts;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import subscription.Logger;
import td.f0_2;
import td.l0;
import td.l_2;
import td.m_2;
import td.p0_2;
import xd.i_2;

/**
 * Receives the result of RemoteMapManager.downloadMap. It saves a PDF body into the cache
 * directory and reports success or failure to the manager.
 */
public final class MapDownloadCallback implements m_2 {
    public final Context context;
    public final RemoteMapManager manager;

    public MapDownloadCallback(RemoteMapManager remoteMapManager, FragmentActivity fragmentActivity) {
        this.manager = remoteMapManager;
        this.context = fragmentActivity;
    }

    @Override
    public final void onFailure(@NonNull l_2 call, @NonNull IOException exc) {
        String url = ((i_2) call).b_3.a.i;
        Context context = this.context;
        // A null context skips both the cache cleanup and the failure notification, so listeners
        // are not told.
        if (context != null) {
            RemoteMapManager remoteMapManager = this.manager;
            RemoteMapManager.removeFromCache(context, url);
            RemoteMapManager.notifyFailure(remoteMapManager, context, url, exc.getMessage());
        }
    }

    @Override
    public final void onResponse(@NonNull l_2 call, @NonNull l0 httpResponse) {
        String str = "h";
        f0_2 httpRequest = ((i_2) call).b_3;
        String url = httpRequest.a.i;
        boolean successful = httpResponse.e();
        Context context = this.context;
        RemoteMapManager remoteMapManager = this.manager;
        int code = httpResponse.d;
        // A successful response with a null body falls through to the failure path below, just
        // like an unsuccessful code.
        if (successful) {
            p0_2 httpBody = httpResponse.g;
            if (httpBody != null) {
                Logger.debug(str, "onResponse id = " + httpRequest.b() + ", successful: " + code);
                Logger.debug(str, "response type = [" + l0.d(httpResponse, "Content-Type") + "]");

                String contentType = l0.d(httpResponse, "Content-Type");
                // The check is exact string equality, so a Content-Type carrying parameters such
                // as a charset is rejected as not a PDF.
                if (!contentType.equals("application/pdf")) {
                    Logger.debug(str, "onResponse type is not PDF");
                    RemoteMapManager.notifyFailure(remoteMapManager, context, url, "Exception, map is not a pdf");
                    return;
                }
                try {
                    InputStream byteStream = httpBody.byteStream();
                    String responseUrl = ((i_2) call).b_3.a.i;
                    // The file is named by the url's last path segment, the same name
                    // cachedFileExists and removeFromCache use to find it.
                    String map_name = Uri.parse(responseUrl).getLastPathSegment();

                    // saveStreamToCache keeps an existing file of the same name and closes the
                    // stream once the copy ends.
                    RemoteMapManager.saveStreamToCache(remoteMapManager, context, byteStream, map_name);
                    File file_handle = new File(context.getCacheDir(), map_name);
                    // A missing or zero-length file counts as failure even though no exception was
                    // thrown.
                    if (file_handle.exists() && file_handle.length() > 0) {
                        Logger.debug(str, "onResponse success size[" + file_handle.length() + "]");
                        RemoteMapManager.notifySuccess(remoteMapManager, context, url);
                        return;
                    }

                    Logger.debug(str, "onResponse writing pdf failed");
                    RemoteMapManager.notifyFailure(remoteMapManager, context, url, "Exception, failed to write map");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    RemoteMapManager.notifyFailure(remoteMapManager, context, url, "Exception saving remote map [" + e.getMessage() + "]");
                    return;
                }
            }
        }

        // Reached for unsuccessful codes and for successful responses with no body.
        Logger.debug(str, "onResponse id = " + httpRequest.b() + ", not successful: " + code);
        RemoteMapManager.notifyFailure(remoteMapManager, context, url, httpResponse.c);
    }
}
