/*
 * Receives the OkHttp result of one city's bundle download. A successful response with a body is
 * streamed to OtaManager.saveUpdateFile, and a ReloadTask is then posted to the main looper. A
 * failed call, a non-success response or an exception while saving is logged through SvgLog, and
 * its message is handed to showMessageOnMain. OkHttp invokes these callbacks off the main thread,
 * so both outcomes post their follow-up work to the main looper.
 */
package app.citymap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

import app.debug.ResultCallback;
import app.shortcuts.ReloadTask;
import tasks.BoundsFitTask;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * HTTP callback that saves a downloaded bundle zip to disk and reports
 * failures on the main thread.
 */
public final class BundleDownloadCallback implements Callback
{
        public final Context context;
        public final String city;
        public final OtaListener callback;

        public BundleDownloadCallback(Context context, String city, ResultCallback callback)
        {
            this.context = context;
            this.city = city;
            this.callback = callback;
        }

        public final void showMessageOnMain(String message)
        {
            // Posts a BoundsFitTask carrying mode 21, this callback and the message, using a new
            // main-looper Handler on each call.
            new Handler(Looper.getMainLooper()).post(new BoundsFitTask(21, this, message));
        }

        @Override
        public void onFailure(Call call, IOException e)
        {
            SvgLog.logError(BundleDownloadCallback.class.getSimpleName(),
                    "http download failed " + "[" + e.getMessage() + "]");
            showMessageOnMain(e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response)
        {
            if (response.isSuccessful() && response.body() != null)
            {
                SvgLog.logDebug(BundleDownloadCallback.class.getSimpleName(), "Zip Bundle Response Received");
                try
                {
                    InputStream bundleStream = response.body().byteStream();
                    // The saved name is the last path segment of the request URL, so a path ending
                    // in /boston-v4.35.zip gives boston-v4.35.zip.
                    String remote = BundleVersionUtils.getRemoteFilenameFromUrl(call.request().url().toString());
                    OtaManager.getInstance().saveUpdateFile(context, bundleStream, city, remote);
                    // The reload is posted only after saveUpdateFile returns without throwing.
                    new Handler(Looper.getMainLooper()).post(new ReloadTask(this, 7));
                } catch (Exception e)
                {
                    SvgLog.logError(BundleDownloadCallback.class.getSimpleName(), "Exception saving bundle " + "[" + e.getMessage() + "]");
                    e.printStackTrace();
                    showMessageOnMain("Exception saving bundle [" + e.getMessage() + "]");
                }
            } else
            {
                Object reqId = call.request().tag();
                SvgLog.logError(BundleDownloadCallback.class.getSimpleName(), "onResponse id = " + reqId + ", not successful: "
                        + response.code());
                showMessageOnMain(response.message());
            }
            // Reached on every path, because a save exception is caught above, so the response is
            // always closed.
            response.close();
        }
    }
