package app.citymap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import ad.bridge.Responder;

import model.CityItem;

import app.shortcuts.ReloadTask;

import app.state.MapState;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ResponseBody;

import tasks.BoundsFitTask;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the download callbacks for city data requests. Each request's tag picks the parsing
 * branch, and every result or error is posted to the main looper rather than handled on the
 * callback thread.
 */
public final class CityDataUpdater implements Callback {

    public final Context context;
    public final String tag = CityDataUpdater.class.getName();
    public final MapState listener;
    public final String city;
    public final String updateUrl;
    public final String singleCityKey = "citydata-single";
    public final String allCitiesKey = "citydata-all-cities";

    public CityDataUpdater(FragmentActivity context, String updateUrl, MapState listener) {
        this.context = context;
        // Always null, so the single-city check compares against the last working version instead
        // of a folder version.
        this.city = null;
        this.updateUrl = updateUrl;
        this.listener = listener;
    }

    /**
     * The argument is a bundle URL, not a version. False when no filename can be taken from it,
     * when the name fails the bundle-name format check, or when it equals the blacklisted version
     * looked up for the city.
     */
    public final boolean isValidBundleUrl(String bundleUrl) {

        SvgLog.logDebug(tag, "isValidOta method");

        String remoteFilename = BundleVersionUtils.getRemoteFilenameFromUrl(bundleUrl);
        SvgLog.logDebug(tag, "isValidOta [" + remoteFilename + "]");

        if (remoteFilename == null) {
            SvgLog.logError(tag, "isValidOta was null, so can't update to it");
            return false;
        }

        if (!BundleVersionUtils.isValidBundleName(remoteFilename)) {
            SvgLog.logError(tag, "isValidOta [" + remoteFilename + "] was wrong format - check major number");
            return false;
        }

        OtaManager otaManager = OtaManager.getInstance();
        // is it on the Blacklist?
        String blacklistedVersion = otaManager.getBlacklistedVersion(context, city);

        if (remoteFilename.equals(blacklistedVersion)) {
            SvgLog.logError(tag, "isValidOta [" + remoteFilename + "] was matches blacklisted version");
            return false;
        }

        return true;
    }

    /**
     * True only if the remote filename is well formed, is not blacklisted for this city, is not
     * already downloaded, and is newer than the baseline. A null city switches the baseline to
     * the last working version.
     */
    public final boolean isNewVersionAvailable(String city, String updateUrl) {
        SvgLog.logDebug(tag, "newVersionAvailable check");

        String remoteFilename = BundleVersionUtils.getRemoteFilenameFromUrl(updateUrl);
        SvgLog.logDebug(tag, "remoteFilename [" + remoteFilename + "]");

        if (remoteFilename == null) {
            SvgLog.logError(tag, "remoteFilename was null, so can't update to it");
            return false;
        }

        if (!BundleVersionUtils.isValidBundleName(remoteFilename)) {
            SvgLog.logError(tag, "remoteFilename [" + remoteFilename + "] was wrong format - check major number");
            return false;
        }

        // update if file doesnt match blacklist
        OtaManager otaManager = OtaManager.getInstance();
        // is it on the Blacklist?
        String blacklistedVersion = otaManager.getBlacklistedVersion(context, city);

        if (remoteFilename.equals(blacklistedVersion)) {
            SvgLog.logError(tag, "remoteFilename [" + remoteFilename + "] was matches blacklisted version");
            return false;
        }

        // get our local files
        otaManager = OtaManager.getInstance();
        String[] localOtaFiles = otaManager.getOtaBundlesAvailable(context, city);

        // check if this is a file already downloaded
        for (String localFilename : localOtaFiles) {
            SvgLog.logDebug(tag, "localFilename [" + localFilename + "]");

            // Substring match, so any local filename that embeds the remote name counts as already
            // downloaded.
            if (localFilename.contains(remoteFilename)) {
                SvgLog.logDebug(tag, "newVersionAvailable remote file is already downloaded");
                return false;
            }
        }

        // remote file is a new one
        SvgLog.logDebug(tag, "newVersionAvailable remote file is a new file, check version is newer than current");

        boolean newerVersion;

        // if this is null then we should be checking against the latest saved working bundle
        if (city == null) {
            otaManager = OtaManager.getInstance();
            newerVersion = BundleVersionUtils.isNewerVersion(remoteFilename, otaManager.getLastWorkingVersion(context));
        } else {
            // otherwise use the latest folder version
            otaManager = OtaManager.getInstance();
            newerVersion = BundleVersionUtils.isNewerVersion(remoteFilename, otaManager.getLatestVersionInFolder(context, city));
        }

        return newerVersion;
    }

    /**
     * Errors go to the main thread as mode 1 of the same runnable that gets mode 0 with an update
     * URL below.
     */
    public final void postError(String error) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new BundleUpdateRunnable(this, error, 1));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The message may be null; it is posted unchanged.
        SvgLog.logError(tag, "http download failed [" + e.getMessage() + "]");
        postError(e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body;

        // Only a successful response with a body is parsed. Anything else falls through to the
        // error post at the end.
        if (response.isSuccessful() && (body = response.body()) != null) {
            SvgLog.logDebug(tag, "response request id = " + call);
            // The request tag chooses the branch. A tag matching neither key ends silently at the
            // final return, with no error posted.
            String callTag = String.valueOf(call.request().tag());
            Responder responder = new Responder(8);
            // The body is read once here, before branching, so both branches share this string.
            String responseBody = body.string();

            if (allCitiesKey.equals(callTag)) {
                // parse out city list
                JSONArray cities;
                try {
                    SvgLog.logDebug(tag, "City Data response = " + responseBody);
                    cities = responder.parseCityList(responseBody);
                    SvgLog.logDebug(tag, "city list = " + cities);
                } catch (Exception e) {
                    SvgLog.logError(tag, "Invalid cityData response body [" + e.getMessage() + "]");
                    e.printStackTrace();
                    postError("Invalid cityData response body");
                    return;
                }
                // An empty city list is reported as a parse failure, the same as a null one.
                if (this.context == null || cities == null || cities.length() == 0) {
                    SvgLog.logError(tag, "Invalid cityData. Unable to parse");
                    postError("Invalid citydata. Unable to parse");
                    return;
                }

                try {
                    // for all city, check if version is not on blacklisted and add to our list
                    List<CityItem> items = new ArrayList();
                    // Entries without "im_assets" are skipped without a log. Any exception inside
                    // the loop drops the whole list and posts the multi-city error.
                    for (int i = 0, n = cities.length() ; i < n; i++) {
                        JSONObject city = cities.optJSONObject(i);
                        if (city.has("im_assets")) {
                            String name = city.optString("name");
                            String label = city.optString("label");
                            String bundleUrl = city.optJSONObject("im_assets").optString("zip");
                            CityItem item = new CityItem(0);
                            item.name = name;
                            item.label = label;
                            item.zip = bundleUrl;
                            item.json = city;
                            // With the city name passed, local bundles and the
                            // latest folder version are looked up per city. Cities with an invalid
                            // zip are left out of the list entirely.
                            if (isValidBundleUrl(bundleUrl)) {
                                if (isNewVersionAvailable((String) item.name, (String) item.zip)) {
                                    item.updateAvailable = true;
                                }
                                items.add(item);
                            } else {
                                SvgLog.logError(tag, "Skipping city [" + item.name + "] because zip is ivalid [" + item.zip + "]");
                            }
                        }
                    }
                    // Posted even when every city was filtered out, so the receiver may get an
                    // empty list.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new BoundsFitTask(25, this, items));
                } catch (Exception e) {
                    SvgLog.logError(tag, "Invalid multi city data [" + e.getMessage() + "]");
                    e.printStackTrace();
                    postError("Invalid multi city data");
                }
                return;
            } else if (singleCityKey.equals(callTag)) {
                // parse out bundle url
                String bundleUrl;
                try {
                    SvgLog.logDebug(tag, "City Data response = " + responseBody);
                    bundleUrl = responder.parseBundleUrl(responseBody);
                    SvgLog.logDebug(tag, "Bundle url = " + bundleUrl);
                } catch (Exception e) {
                    SvgLog.logError(tag, "Invalid cityData response body [" + e.getMessage() + "]");
                    e.printStackTrace();
                    postError("Invalid cityData response body");
                    return;
                }
                if (this.context == null || bundleUrl == null || bundleUrl.length() == 0) {
                    SvgLog.logError(tag, "Invalid cityData. Unable to parse");
                    postError("Invalid citydata. Unable to parse");
                    return;
                }

                try {
                    // keeps the URISyntaxException handler below valid for the compiler
                    if (false) {
                        throw (URISyntaxException) null;
                    }
                    // is bundle different to what we have?
                    if (isNewVersionAvailable(city, bundleUrl)) {
                        // do update
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new BundleUpdateRunnable(this, bundleUrl, 0));
                    } else {
                        // references the same bundle, so just reload what we already have
                        Handler handler = new Handler(Looper.getMainLooper());
                        // No update is posted; the currently held bundle is reloaded instead.
                        handler.post(new ReloadTask(this, 8));
                    }
                } catch (URISyntaxException e) {
                    SvgLog.logError(tag, "Invalid bundle url [" + e.getMessage() + "]");
                    e.printStackTrace();
                    postError("Invalid bundle url");
                }
                return;
            }
            return;
        }

        SvgLog.logError(tag,"onResponse id = " + call.request().tag() + ", not successful: " + response.code());
        postError(response.message());
    }
}
