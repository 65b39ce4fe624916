/*
 * Sends a health-check ping to the configured server. When an app name arrives through onAppName,
 * sendReport gathers the device id, a stored sequence counter, the app version, the purchase flags
 * and OS details into a GET query and queues it on OkHttp. The context reference and the purchase
 * flags are read directly by sendReport, so they must be set before the name is delivered. The
 * class is its own OkHttp callback, and the result of each call is reported as an analytics event.
 */
package healthcheck;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import config.AppConfig;
import device.DeviceIds;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import com.melvovio.analytics.AnalyticsManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HealthCheckReporter implements AppNameListener, Callback {

	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	public static HealthCheckReporter instance;
	public final OkHttpClient client = new OkHttpClient();

	public String appName;
	public int limit = 10;
	public boolean hasBulkIap = false;
	public boolean hasAdsIap = false;
	public String userAgent = "";
	public boolean hasSubscription = false;
	/**
	 * Raw weak reference whose referent sendReport casts to Context, so it must be assigned and
	 * still hold a live Context when a report is sent.
	 */
	public WeakReference context;

	public static HealthCheckReporter getInstance() {
		if (instance == null) {
			instance = new HealthCheckReporter();
		}
		return instance;
	}

	public final void sendReport() {

		final Map<String, String> data = new HashMap<>();
		data.put("id", DeviceIds.getId((Context) context.get()));

		SharedPreferences preferences = ((Context) context.get()).getSharedPreferences("healthcheck", Context.MODE_PRIVATE);
		// Starts at 1 on first run. The value read here is sent, and the stored value is
		// incremented afterwards, so the next report carries the next number.
		int sequence = preferences.getInt("sequence", 1);
		data.put("sequence", String.valueOf(sequence));

		String versionName = "";
		try {
			final Context context = (Context) this.context.get();
			// Flags of zero ask for the basic package info, which includes versionName. Any
			// failure is printed, and the version is then sent as an empty string.
			final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), HealthCheckConstants.ZERO);
			versionName = info.versionName;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		data.put("version", versionName);

		data.put("bulkiap", hasBulkIap ? "1" : "0");
		data.put("adsiap", hasAdsIap ? "1" : "0");
		data.put("subscriber", hasSubscription ? "1" : "0");

		data.put("os", "android");
		data.put("osversion", Build.VERSION.RELEASE);
		data.put("app", appName);

		final StringBuilder query = new StringBuilder();
		// Keys and values are joined as name=value pairs separated by '&', with no trailing
		// separator, e.g. os=android&app=X. Their order follows the HashMap's iteration order.
		final String[] names = data.keySet().toArray(new String[0]);
		for (int i = 0; i < names.length; ++i) {
			query.append(names[i]);
			query.append("=");
			query.append(data.get(names[i]));
			if (i < names.length - 1) {
				query.append("&");
			}
		}

		String queryString = query.toString();
		String url = AppConfig.serverUrl + "/call?cid=healthcheck-v2&rid=healthcheck";
		if (queryString != null && !queryString.isEmpty()) {
			url = url + "&" + queryString;
		}

		// Now that we've used the existing sequence number, update it for the next session.
		sequence = preferences.getInt("sequence", 1);
		SharedPreferences.Editor editor = preferences.edit();
		// apply persists the incremented counter asynchronously, so the request below is queued
		// without waiting for the disk write.
		editor.putInt("sequence", sequence + 1);
		editor.apply();

		final Request.Builder builder = new Request.Builder();
		builder.url(url);
		builder.header("User-Agent", userAgent);
		builder.tag("z6.c");
		final Request request = builder.build();

		// enqueue runs the request on OkHttp's dispatcher and calls back onFailure or onResponse
		// on a background thread.
		client.newCall(request).enqueue(this);
	}

	@Override
	public void onAppName(String name) {
		appName = name;
		if (appName != null) {
			sendReport();
		}
	}

	@Override
	public void onFailure(final Call call, final IOException exception) {
		exception.printStackTrace();
		AnalyticsManager.getInstance().logEvent("healthcheck_failure");
	}

	@Override
	public void onResponse(final Call httpCall, final Response response) {
		AnalyticsManager.getInstance().logEvent("healthcheck_success");
		// Closing the response releases its connection; the body is never read.
		response.close();
	}
}
