package app.state;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.util.List;

import app.citymap.BackgroundExecutor;
import app.citymap.CityDataUpdater;
import app.citymap.OtaListener;
import app.citymap.OtaManager;
import app.route.MainViewModel;
import app.route.RouteViewModel;
import config.AppConfig;
import device.DeviceInfo;
import model.CityItem;
import okhttp3.Request;
import subscription.Logger;

/**
 * Keeps the installed map bundle up to date: asks the bundle host which bundle it offers,
 * downloads and installs a newer one, then reloads the map and the network data.
 */
public final class MapState implements OtaListener {

    public final Context context;
    public final String tag = "MapState";
    public MainViewModel model;
    public FragmentActivity activity;

    public MapState(Context context) {
        this.context = context;
    }

    public void load(FragmentActivity activity, MainViewModel viewModel) {
        this.activity = activity;
        this.model = viewModel;
        model.getUpdateInProgress().setValue(true);
        String url = AppConfig.getInstance().cityDataUrl();
        Request request = new Request.Builder().url(url).header("User-Agent", DeviceInfo.getUserAgent(context)).tag("citydata-single").build();
        CityDataUpdater updater = new CityDataUpdater(activity, url, this);
        // The bundled map is installed first, so the host's offer is compared with it.
        BackgroundExecutor.getInstance().runInBackground(() -> {
            OtaManager.copyFromAssetsToFolder(context);
            FirebasePerfOkHttpClient.enqueue(AppConfig.httpClient.newCall(request), updater);
        });
    }

    public void onCityList(List<CityItem> items) {
        model.getUpdateInProgress().setValue(false);
    }

    /** The host offers the installed bundle: the map stays as it is. */
    public void reloadCurrentMap() {
        Logger.info(tag, "map is up to date");
        model.getUpdateInProgress().setValue(false);
    }

    /** A downloaded bundle is installed (called on the install thread). */
    @Override
    public void onDownloadComplete() {
        new Handler(Looper.getMainLooper()).post(() -> {
            model.getMapUpdateInstalled().setValue(OtaManager.getLastWorkingVersion(context));
            new ViewModelProvider(activity).get(RouteViewModel.class).loadNetworkData(context);
            model.getUpdateInProgress().setValue(false);
        });
    }

    @Override
    public void onDownloadFailed(String error) {
        Logger.warn(tag, "map update failed: " + error);
        model.getUpdateInProgress().postValue(false);
    }
}
