/*
 * One class answers two callback interfaces, and kind decides the owner's type. Kinds 0 and 1
 * handle OtaListener download events, with a DebugMenuFragment or a MapState as owner. Kind 2
 * handles OkHttp call results for an OnlineRouteLoader. The owner is cast inside each branch, so a
 * kind paired with the wrong owner throws ClassCastException. For kinds other than 2, onResponse
 * only closes the response.
 */
package app.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.citymap.BackgroundExecutor;
import app.citymap.OtaListener;
import app.journey.OnlineRouteLoader;
import app.state.MapState;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import subscription.Logger;

/**
 * Result of a server call, chosen by kind: 0 a bundle downloaded from the debug menu, 1 a newer
 * map bundle downloaded at start, 2 the online journey planner's reply.
 */
public final class ResultCallback implements Callback, OtaListener {

    public final Object owner;
    public final int kind;

    public ResultCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onDownloadComplete() {
        switch (kind) {
            case 0: {
                DebugMenuFragment fragment = (DebugMenuFragment) owner;
                Toast.makeText(fragment.getContext(), "bundle downloaded", Toast.LENGTH_SHORT).show();
                fragment.refreshMenu();
                break;
            }
            case 1: {
                // Installs the downloaded bundle in the background; MapState hears the result.
                final MapState state = (MapState) owner;
                // Either value is null when its key is missing from ota_prefs, and it is passed on
                // as it is.
                SharedPreferences preferences = state.context.getSharedPreferences("ota_prefs", Context.MODE_PRIVATE);
                final String city = preferences.getString("active_city", null);
                final String version = preferences.getString("available_version", null);
                // City and version are read before the handoff, so the background install uses the
                // values stored when the download completed.
                BackgroundExecutor.getInstance().runInBackground(() -> app.citymap.OtaManager.installLatestCity(state.context, city, version, state));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDownloadFailed(String error) {
        switch (kind) {
            case 0: {
                DebugMenuFragment fragment = (DebugMenuFragment) owner;
                Toast.makeText(fragment.getContext(), error, Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                MapState state = (MapState) owner;
                Logger.warn(state.tag, error);
                // A failed download ends the update, so its in-progress flag goes back to false.
                state.model.getUpdateInProgress().setValue(false);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (kind == 2) {
            OnlineRouteLoader.notifyFailed((OnlineRouteLoader) owner, e.getMessage());
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (kind != 2) {
            // An OkHttp response holds its connection until it is closed, so even ignored
            // responses are closed.
            response.close();
            return;
        }
        OnlineRouteLoader loader = (OnlineRouteLoader) owner;
        try {
            if (!response.isSuccessful()) {
                // A non-2xx status becomes a failure carrying its code, for example "planner
                // answered 503", and the body is never read.
                OnlineRouteLoader.notifyFailed(loader, "planner answered " + response.code());
                return;
            }
            // The whole body is read as a string. A reply without a journeys array throws
            // JSONException, which is reported as a failure below.
            JSONObject reply = new JSONObject(response.body().string());
            OnlineRouteLoader.notifySuccess(loader, reply.getJSONArray("journeys"));
        } catch (JSONException e) {
            OnlineRouteLoader.notifyFailed(loader, e.getMessage());
        } finally {
            // Runs on every path, including the early return and an IOException from reading the
            // body, so the response is always closed.
            response.close();
        }
    }
}
