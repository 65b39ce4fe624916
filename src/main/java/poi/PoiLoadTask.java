package poi;

import android.content.Context;

import app.citymap.OtaManager;
import app.route.RouteViewModel;

/**
 * Reads pois.json of the installed bundle into the view model (run in the background).
 */
public final class PoiLoadTask implements Runnable
{
    public final RouteViewModel viewModel;
    public final Context context;

    public PoiLoadTask(RouteViewModel viewModel, Context context)
    {
        this.viewModel = viewModel;
        this.context = context;
    }

    @Override
    public void run()
    {
        viewModel.loadPois(OtaManager.loadPois(context));
    }
}
